/*
 * Pairs a tab label with its unselected and selected icon vectors.
 */
package com.brirovan.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavItem(
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector
)
