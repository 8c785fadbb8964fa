/*
 * Renders a three-tab bottom navigation bar whose selection is controlled entirely by the caller.
 * The caller passes the selected index in, and the tapped index comes back through onTabSelected.
 * The bar keeps no state of its own, so the highlight only moves when the caller supplies a new
 * selectedTab. Each tab shows its outlined icon normally and its filled icon when selected, with
 * colors taken from the theme.
 */
package com.brirovan.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home as filledHome
import androidx.compose.material.icons.filled.Message as filledMessage
import androidx.compose.material.icons.filled.Shield as filledShield
import androidx.compose.material.icons.outlined.Home as outlinedHome
import androidx.compose.material.icons.outlined.Message as outlinedMessage
import androidx.compose.material.icons.outlined.Shield as outlinedShield
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * A tab's position in this list is the index sent to onTabSelected and compared with selectedTab,
 * so 2 means "Protección". Reordering the list changes what every caller's index refers to.
 */
private val navItems = listOf(
    NavItem("Inicio", Icons.Outlined.outlinedHome, Icons.Filled.filledHome),
    NavItem("Mensajes", Icons.Outlined.outlinedMessage, Icons.Filled.filledMessage),
    NavItem("Protección", Icons.Outlined.outlinedShield, Icons.Filled.filledShield),
)

/**
 * A selectedTab outside 0..2, such as -1, leaves no tab highlighted, because nothing clamps the
 * value.
 */
@Composable
fun BrirovanBottomNavBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit
) {
    // Zero tonal elevation keeps the bar flat on BrirovanSurface.
    NavigationBar(
        containerColor = BrirovanSurface,
        tonalElevation = 0.dp
    ) {
        // onClick fires for the tab that is already selected too, so the caller can receive the
        // same index again.
        navItems.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = selectedTab == index,
                onClick = { onTabSelected(index) },
                icon = {
                    Icon(
                        imageVector = if (selectedTab == index) item.selectedIcon else item.icon,
                        contentDescription = item.label
                    )
                },
                label = {
                    Text(
                        text = item.label,
                        fontSize = 11.sp
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = BrirovanBlueEnd,
                    selectedTextColor = BrirovanBlueEnd,
                    indicatorColor = BrirovanSurfaceLight,
                    unselectedIconColor = BrirovanTextSecondary,
                    unselectedTextColor = BrirovanTextSecondary
                )
            )
        }
    }
}
