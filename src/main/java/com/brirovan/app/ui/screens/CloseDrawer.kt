/*
 * Suspends until the given Material 3 drawer finishes closing, so callers must launch it inside a
 * coroutine.
 */
package com.brirovan.app.ui.screens

import androidx.compose.material3.DrawerState

suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
