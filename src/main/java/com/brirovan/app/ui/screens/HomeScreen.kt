/*
 * Builds the home screen as one vertically scrolling column over FondoTech: a header with menu,
 * logo and bell, a protection banner, three counter cards, a weekly chart and six action tiles in
 * three rows. The screen holds no state of its own. It reads the unread count, three counters and
 * history from BrirovanViewModel while composing, and hands every tap back to the caller through
 * callback parameters. Summary cards report a filter key string through onSummaryClick, while
 * action tiles call their callbacks directly. The private helpers SummaryCard and QuickActionCard
 * both draw on TarjetaNeon and take their width from the weight the caller's Row assigns.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirovan.app.ui.components.Aparecer
import com.brirovan.app.ui.components.BordeNeon
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.components.GraficaSemana
import com.brirovan.app.ui.components.TarjetaNeon
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.contadorAnimado
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanGreenDim
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * Pantalla principal: HUD superior, estado de protección con borde neón, métricas con animación,
 * gráfica semanal y accesos rápidos.
 */
@Composable
fun HomeScreen(
    viewModel: BrirovanViewModel,
    onAnalyzeClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onLearnClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onMenuClick: () -> Unit = {},
    onBellClick: () -> Unit = {},
    onWifiClick: () -> Unit = {},
    onPrivacyClick: () -> Unit = {},
    onSummaryClick: (String) -> Unit = {}
) {
    // FondoTech wraps the whole screen and is asked to fill it, so the inner column's fillMaxSize
    // measures against the full available area.
    FondoTech(modifier = Modifier.fillMaxSize()) {
        // verticalScroll comes before padding, so the 20 dp inset lies inside the scrolling
        // content and scrolls away with it instead of staying as a fixed frame.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp)
        ) {
            // With SpaceBetween and three children, the menu box sits at the start and the bell
            // box at the end; because both are 40 dp wide, the logo group lands at the horizontal
            // center.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The fixed 40 dp box gives the 28 dp menu icon a larger tap area and matches the
                // bell box width, which keeps the logo centered.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = onMenuClick),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Menu, "Menú", modifier = Modifier.size(28.dp), tint = BrirovanTextPrimary)
                }
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    BrirovanLogo(size = 36.dp)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "BRIROVAN",
                        color = BrirovanTextPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp
                    )
                }
                // The bell box also anchors the unread badge, which is aligned to its top-right
                // corner and overlaps the icon.
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = onBellClick),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Filled.Notifications, contentDescription = "Alertas", tint = BrirovanTextPrimary)
                    // The badge appears only for a positive unread count, so zero hides it
                    // entirely.
                    if (viewModel.noLeidos > 0) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(16.dp)
                                .clip(CircleShape)
                                .background(BrirovanOrange),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = minOf(viewModel.noLeidos, 9).toString(),
                                color = Color.Black,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Estado de protección con borde neón
            Aparecer(0) { StatusBanner() }

            Spacer(modifier = Modifier.height(24.dp))

            Aparecer(150) {
                Titulo("Resumen de protección")
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Resumen de protección con contadores animados
            Aparecer(250) {
                // Each card uses weight(1f), so the row width left after two 10 dp gaps is split
                // in three equal parts; on 320 dp of content width, each card gets 100 dp.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    SummaryCard(
                        icon = Icons.Filled.Description,
                        value = viewModel.analizados,
                        label = "Mensajes\nanalizados",
                        tint = BrirovanBlueEnd,
                        modifier = Modifier.weight(1f),
                        onClick = { onSummaryClick("todos") }
                    )
                    SummaryCard(
                        icon = Icons.Filled.Warning,
                        value = viewModel.riesgos,
                        label = "Riesgos\ndetectados",
                        tint = BrirovanOrange,
                        modifier = Modifier.weight(1f),
                        onClick = { onSummaryClick("riesgos") }
                    )
                    SummaryCard(
                        icon = Icons.Filled.Verified,
                        value = viewModel.seguros,
                        label = "Mensajes\nseguros",
                        tint = BrirovanGreen,
                        modifier = Modifier.weight(1f),
                        onClick = { onSummaryClick("seguros") }
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            Aparecer(300) {
                Titulo("Protección en los últimos 7 días")
            }
            Spacer(modifier = Modifier.height(12.dp))
            Aparecer(350) {
                // historial.value is read during composition, and the chart gets the value current
                // at that moment.
                GraficaSemana(historial = viewModel.historial.value)
            }

            Spacer(modifier = Modifier.height(24.dp))

            Aparecer(400) {
                Titulo("Acciones rápidas")
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Acciones rápidas
            Aparecer(480) {
                // Action tiles come two per row in three rows, and weight(1f) on each splits the
                // row width equally after the 10 dp gap.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Tiles pass the screen's callbacks straight through, so a tap runs the
                    // caller's lambda with no argument, unlike the summary cards.
                    QuickActionCard(
                        title = "Analizar mensaje",
                        description = "Verifica un mensaje manualmente",
                        icon = Icons.Filled.Search,
                        modifier = Modifier.weight(1f),
                        onClick = onAnalyzeClick
                    )
                    QuickActionCard(
                        title = "Historial",
                        description = "Revisa tus análisis anteriores",
                        icon = Icons.Filled.History,
                        modifier = Modifier.weight(1f),
                        onClick = onHistoryClick
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            Aparecer(560) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    QuickActionCard(
                        title = "Aprender",
                        description = "Módulos para aprender de casos reales",
                        icon = Icons.Filled.School,
                        modifier = Modifier.weight(1f),
                        onClick = onLearnClick
                    )
                    QuickActionCard(
                        title = "Configuración",
                        description = "Ajusta tus preferencias",
                        icon = Icons.Filled.Settings,
                        modifier = Modifier.weight(1f),
                        onClick = onSettingsClick
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            Aparecer(640) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // onWifiClick and onPrivacyClick default to empty lambdas, as do onMenuClick
                    // and onBellClick, so these taps do nothing unless the caller supplies
                    // handlers.
                    QuickActionCard(
                        title = "Radar Wi-Fi",
                        description = "Detecta redes sospechosas cerca",
                        icon = Icons.Filled.Wifi,
                        modifier = Modifier.weight(1f),
                        onClick = onWifiClick
                    )
                    QuickActionCard(
                        title = "Privacidad",
                        description = "Tu IA funciona sin internet",
                        icon = Icons.Filled.Lock,
                        modifier = Modifier.weight(1f),
                        onClick = onPrivacyClick
                    )
                }
            }
            // The final spacer leaves room below the last row when the column is scrolled to its
            // end.
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * This heading style is used for the three section titles on this screen, and being internal, it
 * can also be called from elsewhere in the same module.
 */
@Composable
internal fun Titulo(texto: String) {
    Text(text = texto, color = BrirovanTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
}

/** Banner de estado de protección con borde neón. */
@Composable
internal fun StatusBanner() {
    // The banner takes no input from the view model, so it always shows the active-protection
    // message whatever the counters hold.
    BordeNeon(
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 48 dp green circle holds a 24 dp shield, leaving a 12 dp ring around the icon on
            // each side.
            Box(
                modifier = Modifier.size(48.dp).clip(CircleShape).background(BrirovanGreenDim),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description, so accessibility services skip it and the
                // text beside it carries the meaning.
                Icon(
                    Icons.Filled.Shield,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = BrirovanGreen
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The column gets the width left after the circle and the 12 dp spacer, so a long
            // description wraps under the title instead of pushing the circle aside.
            Column {
                Text(
                    "Tu protección está activa",
                    color = BrirovanGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    "Brirovan está analizando mensajes y enlaces sospechosos",
                    color = BrirovanTextSecondary,
                    fontSize = 12.sp,
                    lineHeight = 16.sp
                )
            }
        }
    }
}

/** Tarjeta de resumen con contador animado. */
@Composable
private fun SummaryCard(
    icon: ImageVector,
    value: Int,
    label: String,
    tint: Color,
    modifier: Modifier,
    onClick: () -> Unit
) {
    // The card's neon color is the same tint as its icon, so each counter keeps one accent: blue
    // for all messages, orange for risks and green for safe ones.
    TarjetaNeon(
        modifier = modifier,
        color = tint,
        onClick = onClick
    ) {
        Column {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
            Spacer(modifier = Modifier.height(8.dp))
            // The text shows what contadorAnimado returns for value, not value itself, so a change
            // in the view model count reaches the screen through that call.
            Text(
                text = contadorAnimado(value).toString(),
                color = BrirovanTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FuenteTecnica
            )
            // Every label passed in contains a line break, so each one takes two lines at a 13 sp
            // line height and the three cards keep matching text heights.
            Text(
                text = label,
                color = BrirovanTextSecondary,
                fontSize = 11.sp,
                lineHeight = 13.sp
            )
        }
    }
}

/** Tarjeta de acción rápida. */
@Composable
private fun QuickActionCard(
    title: String,
    description: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // All action tiles share one blue neon color, while summary cards each take their own tint.
    TarjetaNeon(
        modifier = modifier,
        color = BrirovanBlueStart,
        onClick = onClick
    ) {
        Column {
            // The 36 dp rounded square behind a 20 dp icon leaves an 8 dp margin on every side.
            Box(
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(BrirovanSurfaceLight),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = BrirovanBlueEnd)
            }
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = title, color = BrirovanTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = description,
                color = BrirovanTextSecondary,
                fontSize = 11.sp,
                lineHeight = 14.sp
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The arrow has no click handler of its own; the tile's onClick is handed to
            // TarjetaNeon.
            Icon(Icons.Filled.ArrowForward, contentDescription = null, modifier = Modifier.size(16.dp), tint = BrirovanBlueEnd)
        }
    }
}
