/*
 * Hosts the app's single activity: it sets up the repository and notification channels, warms up
 * the message classifier on a background thread, then draws a Compose navigation graph. A message
 * id in the launching Intent, or in a later one through onNewIntent, is kept in observable state.
 * BrirovanApp reads that id, opens the message detail once the current route has left onboarding,
 * and then clears the id through onAbierto. Onboarding runs Splash, Ready, the two permission
 * screens and ProtectionActivated, which marks the welcome as complete before Main is shown. Every
 * screen here that takes a view model gets the same BrirovanViewModel.
 */
package com.brirovan.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.navigation.Screen
import com.brirovan.app.notifications.BrirovanNotifier
import com.brirovan.app.ui.ai.MessageClassifier
import com.brirovan.app.ui.screens.AlertasScreen
import com.brirovan.app.ui.screens.AprenderScreen
import com.brirovan.app.ui.screens.DetalleMensajeScreen
import com.brirovan.app.ui.screens.HistorialScreen
import com.brirovan.app.ui.screens.MainScreen
import com.brirovan.app.ui.screens.MensajesFiltradosScreen
import com.brirovan.app.ui.screens.ModuloDetailScreen
import com.brirovan.app.ui.screens.PermissionNotificationsScreen
import com.brirovan.app.ui.screens.PermissionSmsScreen
import com.brirovan.app.ui.screens.PrivacidadScreen
import com.brirovan.app.ui.screens.ProtectionActivatedScreen
import com.brirovan.app.ui.screens.ReadyScreen
import com.brirovan.app.ui.screens.SplashScreen
import com.brirovan.app.ui.screens.WifiRadarScreen
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanTheme

class MainActivity : ComponentActivity() {

    /** Id del mensaje pendiente de abrir, recibido por Intent. */
    private val mensajePendiente = mutableStateOf<Long?>(null)

    /**
     * These routes count as onboarding. While the current route is one of them, a pending message
     * stays pending, so a notification tap cannot jump past the welcome flow.
     */
    private val RUTAS_INICIALES = setOf(
        Screen.Splash.route, Screen.Ready.route,
        Screen.PermissionSms.route, Screen.PermissionNotifications.route,
        Screen.ProtectionActivated.route
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository is initialised before setContent, because BrirovanApp reads
        // bienvenidaCompleta while composing.
        BrirovanRepository.init(this)
        // Channel creation runs on every launch, before any UI is set.
        BrirovanNotifier.crearCanales(this)
        // Precalienta el clasificador en segundo plano; los errores se ignoran.
        Thread { runCatching { MessageClassifier(applicationContext) } }.start()
        // The launching Intent is read before setContent, so the first composition already sees
        // the pending id. That id also decides the start destination, which BrirovanApp picks only
        // once.
        leerIntent(intent)
        setContent {
            BrirovanTheme {
                // mensajePendiente is snapshot state read inside setContent, so setting or
                // clearing it recomposes BrirovanApp with the new abrirId.
                BrirovanApp(
                    abrirId = mensajePendiente.value,
                    onAbierto = { mensajePendiente.value = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of the activity's intent return this newer Intent instead of
        // the original launch one.
        setIntent(intent)
        leerIntent(intent)
    }

    private fun leerIntent(intent: Intent?) {
        // A null Intent and a missing extra both give -1. Only positive ids are kept: an extra of
        // 0 or -5 leaves the pending value as it was.
        val id = intent?.getLongExtra(EXTRA_MENSAJE_ID, -1L) ?: -1L
        if (id > 0) mensajePendiente.value = id
        // The extra is removed, so reading this same Intent object again yields no id and the
        // message is not opened twice.
        intent?.removeExtra(EXTRA_MENSAJE_ID)
    }

    @Composable
    fun BrirovanApp(abrirId: Long?, onAbierto: () -> Unit) {
        val navController = rememberNavController()
        // Obtained once here and passed to every screen that needs it, so those screens share one
        // BrirovanViewModel instance.
        val vm: BrirovanViewModel = viewModel()
        val backEntry by navController.currentBackStackEntryAsState()
        val rutaActual = backEntry?.destination?.route

        // Abre el detalle del mensaje pendiente cuando ya no se está en el onboarding.
        LaunchedEffect(abrirId, rutaActual) {
            // rutaActual is null until the NavHost has a back stack entry. Example: id 42 arrives
            // while on Splash, so nothing happens. When the route becomes Main, the changed key
            // reruns the effect, which navigates to the detail for 42.
            if (abrirId != null && rutaActual != null && rutaActual !in RUTAS_INICIALES) {
                navController.navigate(Screen.Detalle.createRoute(abrirId))
                // Clearing the id matters because rutaActual is an effect key. Without it, every
                // later route change would push the same detail screen again.
                onAbierto()
            }
        }

        // Decide el inicio una vez.
        val inicio = remember {
            // Starting at Main is chosen only when the welcome is done and a message is waiting,
            // so the effect above can open it at once without the splash. remember has no keys, so
            // later changes to abrirId never change the start destination.
            if (BrirovanRepository.bienvenidaCompleta.value && abrirId != null) {
                Screen.Main.route
            } else {
                Screen.Splash.route
            }
        }

        NavHost(
            navController = navController,
            startDestination = inicio,
            modifier = Modifier
                .fillMaxSize()
                .background(BrirovanBackground)
                .statusBarsPadding()
        ) {
            composable(Screen.Splash.route) {
                SplashScreen(onFinished = {
                    val siguiente = if (BrirovanRepository.bienvenidaCompleta.value) {
                        Screen.Main.route
                    } else {
                        Screen.Ready.route
                    }
                    navController.navigate(siguiente) {
                        // Removing Splash inclusively means Back from Ready or Main does not
                        // return to the splash.
                        popUpTo(Screen.Splash.route) { inclusive = true }
                    }
                })
            }
            composable(Screen.Ready.route) {
                ReadyScreen(onContinue = { navController.navigate(Screen.PermissionSms.route) })
            }
            // Granting and skipping lead to the same next screen, so onboarding goes on whatever
            // the user chooses.
            composable(Screen.PermissionSms.route) {
                PermissionSmsScreen(
                    onGrant = { navController.navigate(Screen.PermissionNotifications.route) },
                    onSkip = { navController.navigate(Screen.PermissionNotifications.route) }
                )
            }
            composable(Screen.PermissionNotifications.route) {
                PermissionNotificationsScreen(
                    onActivate = { navController.navigate(Screen.ProtectionActivated.route) },
                    onSkip = { navController.navigate(Screen.ProtectionActivated.route) }
                )
            }
            composable(Screen.ProtectionActivated.route) {
                // The welcome is marked complete before navigating, so later launches send Splash
                // to Main. popUpTo Ready inclusive clears Ready through ProtectionActivated.
                // Splash was already removed, so Main becomes the root.
                ProtectionActivatedScreen(onFinish = {
                    BrirovanRepository.completarBienvenida()
                    navController.navigate(Screen.Main.route) {
                        popUpTo(Screen.Ready.route) { inclusive = true }
                    }
                })
            }
            // MainScreen gets the NavController itself, so it can reach destinations that no
            // callback here wires up.
            composable(Screen.Main.route) { MainScreen(navController, vm) }
            composable(Screen.Historial.route) {
                HistorialScreen(
                    vm = vm,
                    onBack = { navController.popBackStack() },
                    onOpenDetalle = { id -> navController.navigate(Screen.Detalle.createRoute(id)) }
                )
            }
            composable(Screen.Aprender.route) {
                AprenderScreen(
                    onBack = { navController.popBackStack() },
                    onModuloClick = { id -> navController.navigate(Screen.ModuloDetail.createRoute(id)) }
                )
            }
            // If the arguments are missing, the module id falls back to 1.
            composable(
                route = Screen.ModuloDetail.route,
                arguments = listOf(navArgument("moduloId") { type = NavType.IntType })
            ) { entry ->
                val id = entry.arguments?.getInt("moduloId") ?: 1
                ModuloDetailScreen(id) { navController.popBackStack() }
            }
            // If the arguments are missing, the id falls back to -1, and DetalleMensajeScreen
            // receives that value as it is.
            composable(
                route = Screen.Detalle.route,
                arguments = listOf(navArgument("mensajeId") { type = NavType.LongType })
            ) { entry ->
                val id = entry.arguments?.getLong("mensajeId") ?: -1L
                DetalleMensajeScreen(vm, id) { navController.popBackStack() }
            }
            composable(Screen.Alertas.route) {
                AlertasScreen(
                    viewModel = vm,
                    onBack = { navController.popBackStack() },
                    onItemClick = { id -> navController.navigate(Screen.Detalle.createRoute(id)) }
                )
            }
            composable(
                route = Screen.Mensajes.route,
                arguments = listOf(navArgument("filtro") { type = NavType.StringType })
            ) { entry ->
                val filtro = entry.arguments?.getString("filtro") ?: "todos"
                MensajesFiltradosScreen(
                    viewModel = vm,
                    filtro = filtro,
                    onBack = { navController.popBackStack() },
                    onItemClick = { id -> navController.navigate(Screen.Detalle.createRoute(id)) }
                )
            }
            composable(Screen.Wifi.route) {
                WifiRadarScreen(onBack = { navController.popBackStack() })
            }
            composable(Screen.Privacidad.route) {
                PrivacidadScreen(viewModel = vm, onBack = { navController.popBackStack() })
            }
        }
    }

    companion object {
        /**
         * The extra's key, shared with senders of the Intent. Only a positive Long stored under it
         * opens a message.
         */
        const val EXTRA_MENSAJE_ID = "mensaje_id"
    }
}
