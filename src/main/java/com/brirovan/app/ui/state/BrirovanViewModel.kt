/*
 * Exposes repository-held state to the UI and forwards every action to BrirovanRepository; the
 * view model stores nothing itself, so all instances share the same history, numbers and
 * protection flag.
 */
package com.brirovan.app.ui.state

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.ViewModel
import com.brirovan.app.data.BrirovanRepository

class BrirovanViewModel : ViewModel() {

    /**
     * These getters return the repository's own MutableState objects, so writing to them changes
     * the shared state directly.
     */
    val historial: MutableState<List<AnalyzedMessage>> get() = BrirovanRepository.historial
    val restrictedNumbers: MutableState<List<RestrictedNumber>> get() = BrirovanRepository.restrictedNumbers
    val proteccionActiva: MutableState<Boolean> get() = BrirovanRepository.proteccionActiva

    val analizados: Int get() = historial.value.size
    val seguros: Int get() = historial.value.count { it.risk == RiskLevel.SEGURO }
    /**
     * Derived on each read, so anything not SEGURO counts as a risk; for example, 10 analyzed with
     * 7 safe gives 3.
     */
    val riesgos: Int get() = analizados - seguros
    val noLeidos: Int get() = historial.value.count { !it.leido }
    val lastResult: AnalyzedMessage? get() = BrirovanRepository.lastResult

    /**
     * Returns only the first element of the pair that the repository produces.
     */
    fun analizar(context: Context, texto: String) =
        BrirovanRepository.analizar(context, texto).first

    fun marcarLeido(id: Long) = BrirovanRepository.marcarLeido(id)
    fun marcarTodoLeido() = BrirovanRepository.marcarTodoLeido()
    fun borrarHistorial() = BrirovanRepository.borrarHistorial()
    fun setProteccionActiva(activa: Boolean) = BrirovanRepository.setProteccionActiva(activa)
    fun bloquearNumero(numero: String) = BrirovanRepository.bloquearNumero(numero)
    fun quitarNumero(numero: String) = BrirovanRepository.quitarNumero(numero)
}
