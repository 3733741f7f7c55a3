/*
 * Drives the new-appointment flow through Fluxo, against the Servidor rule's backend, up to a
 * chosen date. It then checks the hour grid against the activity's objObterHoraVaga.horaVagas
 * list. One test taps the first hour and expects the closing step to show it. The other moves to
 * the next month and expects the chosen date cleared and the grid hidden.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.ConcluirAgendamentoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Job 9: the calendar of free dates, the hours of a date, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class SelecionaHorarioTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void dataMostraAsHorasLivresEUmaHoraSegue() {
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 101);
        Fluxo.escolherUnidade(a, 0, false);
        Fluxo.escolherData(a);

        GridView horas = a.findViewById(R.id.grid_horario);
        assertEquals(View.VISIBLE, horas.getVisibility());
        // The grid's adapter must hold one cell per entry of horaVagas, and cell 0 must show the
        // hora of entry 0, so the list order is kept on screen.
        assertEquals(a.objObterHoraVaga.horaVagas.size(), horas.getAdapter().getCount());
        HoraVaga primeira = a.objObterHoraVaga.horaVagas.get(0);
        View celula = horas.getAdapter().getView(0, null, horas);
        assertEquals(primeira.hora, ((TextView) celula.findViewById(R.id.textview_horario)).getText().toString());

        horas.performItemClick(null, 0, 0);
        Driver.esperarTarefas();
        assertTrue(Fluxo.etapa(a) instanceof ConcluirAgendamentoFragment);
        assertEquals(primeira.hora, ((TextView) a.findViewById(R.id.textview_hora)).getText().toString());
    }

    @Test
    public void trocarDeMesLimpaAsHorasEAData() {
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 101);
        Fluxo.escolherUnidade(a, 0, false);
        Fluxo.escolherData(a);

        // Moving to another month must undo the earlier choice of date: both the stored date and
        // the grid go.
        Fluxo.proximoMes(a);
        assertNull(a.dataVagaSelecionada);
        assertEquals(View.GONE, a.findViewById(R.id.grid_horario).getVisibility());
    }
}
