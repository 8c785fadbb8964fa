/*
 * Suspends until the given drawer finishes opening; like closeDrawer, it needs a coroutine scope
 * to run.
 */
package com.brirovan.app.ui.screens

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
