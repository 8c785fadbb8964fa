/*
 * Declares every navigation destination as a singleton that holds its route string. Destinations
 * with arguments keep a placeholder pattern in route, which is used when the graph is registered,
 * and offer createRoute to build a concrete path.
 */
package com.brirovan.app.navigation

/**
 * Rutas de la aplicación (grafo único).
 */
sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object PermissionSms : Screen("permission_sms")
    object PermissionNotifications : Screen("permission_notifications")
    object Ready : Screen("ready")
    object ProtectionActivated : Screen("protection_activated")
    object Main : Screen("main")
    object Historial : Screen("historial")
    object Mensajes : Screen("mensajes/{filtro}") {
        fun createRoute(filtro: String) = "mensajes/$filtro"
    }
    object Detalle : Screen("detalle/{mensajeId}") {
        fun createRoute(id: Long) = "detalle/$id"
    }
    object Alertas : Screen("alertas")
    object Privacidad : Screen("privacidad")
    object Wifi : Screen("wifi")
    object AnalysisResult : Screen("analysis_result")
    object ModuloDetail : Screen("modulo_detail/{moduloId}") {
        fun createRoute(moduloId: Int) = "modulo_detail/$moduloId"
    }
    object Aprender : Screen("aprender")
}
