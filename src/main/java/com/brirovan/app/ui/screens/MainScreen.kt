/*
 * Builds the app's main shell: a modal side drawer around a scaffold whose bottom bar switches
 * among three in-place tabs (home, message analysis, protection), while every other destination is
 * pushed onto the root navigation controller. The selected tab index is the shared state that the
 * bottom bar, drawer entries, home callbacks and back handling all read or write. Each drawer
 * entry starts closing the drawer in a coroutine and then, without waiting for it to finish,
 * either changes the tab or navigates. MenuLateral lays out the drawer contents and ItemMenu draws
 * each entry with an optional count badge.
 */
package com.brirovan.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.brirovan.app.navigation.Screen
import com.brirovan.app.ui.components.BrirovanBottomNavBar
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary
import kotlinx.coroutines.launch

@Composable
fun MainScreen(rootNavController: NavHostController, viewModel: BrirovanViewModel) {
    // Tab index 0 is home, 1 is analysis and 2 is protection, matching the when below;
    // rememberSaveable keeps it across configuration changes and state restoration.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // The back dispatcher gives priority to the most recently registered enabled callback, so with
    // the drawer open on tab 1 the first back press closes the drawer and the second returns to
    // tab 0. On tab 0 with the drawer closed, both handlers are disabled and back falls through to
    // the navigation controller or activity.
    BackHandler(enabled = selectedTab != 0) { selectedTab = 0 }
    BackHandler(enabled = drawerState.isOpen) { scope.launch { drawerState.close() } }

    // drawerState.close() is a suspend call, so every drawer callback launches it in the
    // remembered scope and then immediately sets the tab or navigates.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            MenuLateral(
                noLeidos = viewModel.noLeidos,
                onAnalizar = { scope.launch { drawerState.close() }; selectedTab = 1 },
                onHistorial = { scope.launch { drawerState.close() }; rootNavController.navigate(Screen.Historial.route) },
                onAlertas = { scope.launch { drawerState.close() }; rootNavController.navigate(Screen.Alertas.route) },
                onWifi = { scope.launch { drawerState.close() }; rootNavController.navigate(Screen.Wifi.route) },
                onAprender = { scope.launch { drawerState.close() }; rootNavController.navigate(Screen.Aprender.route) },
                onProteccion = { scope.launch { drawerState.close() }; selectedTab = 2 },
                onPrivacidad = { scope.launch { drawerState.close() }; rootNavController.navigate(Screen.Privacidad.route) }
            )
        }
    ) {
        Scaffold(
            containerColor = BrirovanBackground,
            bottomBar = { BrirovanBottomNavBar(selectedTab = selectedTab, onTabSelected = { selectedTab = it }) }
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The when has no else branch, so a tab value outside 0..2 leaves the padded box
                // empty.
                when (selectedTab) {
                    // Some home callbacks only change the tab and keep this scaffold visible,
                    // while others navigate on the root controller, which covers the whole shell.
                    // onSummaryClick passes its filter value into the Mensajes route.
                    0 -> HomeScreen(
                        viewModel = viewModel,
                        onAnalyzeClick = { selectedTab = 1 },
                        onHistoryClick = { rootNavController.navigate(Screen.Historial.route) },
                        onLearnClick = { rootNavController.navigate(Screen.Aprender.route) },
                        onSettingsClick = { selectedTab = 2 },
                        onMenuClick = { scope.launch { drawerState.open() } },
                        onBellClick = { rootNavController.navigate(Screen.Alertas.route) },
                        onWifiClick = { rootNavController.navigate(Screen.Wifi.route) },
                        onPrivacyClick = { rootNavController.navigate(Screen.Privacidad.route) },
                        onSummaryClick = { filtro -> rootNavController.navigate(Screen.Mensajes.createRoute(filtro)) }
                    )
                    // The value passed to onAnalyzed becomes part of the Detalle route;
                    // selectedTab stays 1, so going back from the detail screen shows the analysis
                    // tab again.
                    1 -> AnalyzeMessageScreen(
                        viewModel = viewModel,
                        onBack = { selectedTab = 0 },
                        onAnalyzed = { rootNavController.navigate(Screen.Detalle.createRoute(it)) }
                    )
                    2 -> ProteccionScreen(viewModel = viewModel)
                }
            }
        }
    }
}

/**
 * Stateless drawer contents: a header, a divider and seven entries in a fixed order. Only the
 * alerts entry receives the unread count; every other entry passes 0, which hides its badge.
 */
@Composable
private fun MenuLateral(
    noLeidos: Int,
    onAnalizar: () -> Unit,
    onHistorial: () -> Unit,
    onAlertas: () -> Unit,
    onWifi: () -> Unit,
    onAprender: () -> Unit,
    onProteccion: () -> Unit,
    onPrivacidad: () -> Unit
) {
    ModalDrawerSheet(drawerContainerColor = BrirovanSurface) {
        // The vertical scroll keeps the lower entries reachable when the screen is too short for
        // the header plus all seven items.
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
            Row(modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                BrirovanLogo(size = 44.dp)
                Spacer(modifier = Modifier.width(12.dp))
                Column {
                    Text("BRIROVAN", color = BrirovanTextPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text("Protección contra smishing", color = BrirovanTextSecondary, fontSize = 12.sp)
                }
            }
            // A full-width box 1 dp high, filled with the border color, acts as the divider under
            // the header.
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(BrirovanBorder))
            Spacer(modifier = Modifier.height(8.dp))
            ItemMenu(Icons.Filled.Search, "Analizar mensaje", 0, onAnalizar)
            ItemMenu(Icons.Filled.History, "Historial", 0, onHistorial)
            ItemMenu(Icons.Filled.Notifications, "Alertas recibidas", noLeidos, onAlertas)
            ItemMenu(Icons.Filled.Wifi, "Radar Wi-Fi", 0, onWifi)
            ItemMenu(Icons.Filled.School, "Aprender", 0, onAprender)
            ItemMenu(Icons.Filled.Shield, "Protección y permisos", 0, onProteccion)
            ItemMenu(Icons.Filled.Lock, "Privacidad e IA local", 0, onPrivacidad)
        }
    }
}

@Composable
private fun ItemMenu(icono: ImageVector, texto: String, insignia: Int, onClick: () -> Unit) {
    // Because selected is always false, no entry is ever highlighted, and the transparent
    // unselected container lets items blend into the sheet. The badge is drawn only for a positive
    // count, so insignia 3 shows "3" in orange, while 0 or a negative value passes null and leaves
    // the badge slot empty. The icon has no content description, so screen readers rely on the
    // label text.
    NavigationDrawerItem(
        label = { Text(texto, color = BrirovanTextPrimary) },
        selected = false,
        onClick = onClick,
        icon = { Icon(icono, contentDescription = null, tint = BrirovanBlueEnd) },
        badge = if (insignia > 0) {{ Text(insignia.toString(), color = BrirovanOrange, fontWeight = FontWeight.Bold) }} else null,
        modifier = Modifier.padding(horizontal = 12.dp),
        colors = NavigationDrawerItemDefaults.colors(unselectedContainerColor = Color.Transparent)
    )
}
