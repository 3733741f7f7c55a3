/*
 * Checks the unit step of the new-appointment flow: the list ordered by distance, and the bottom
 * sheet of UFs that lists one UF's units instead. It also checks the Libras dialog, whose answer
 * is kept in usarLibras before the hour step. A last test sorts UA objects directly to pin down
 * how their natural order treats distances.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaHorarioFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 8: the units that offer the service, by distance or by UF, and the Libras question. */
@RunWith(RobolectricTestRunner.class)
public class SelecionaUATest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void unidadesPorDistanciaEDeUmaUF() {
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 101);
        ListAdapter unidades = ((ListView) a.findViewById(R.id.listview_unidades)).getAdapter();
        // Compares each pair of neighbours, so every distance must be no larger than the next; a
        // list of zero or one units passes with no check.
        for (int i = 1; i < unidades.getCount(); i++) {
            assertTrue(((UA) unidades.getItem(i - 1)).distance <= ((UA) unidades.getItem(i)).distance);
        }
        assertEquals("0101", ((UA) unidades.getItem(0)).numeroCAC);

        a.findViewById(R.id.button_listar_unidades).performClick();
        Driver.esperarTarefas();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, a.behavior.getState());
        RecyclerView ufs = a.findViewById(R.id.recyclerView);
        assertEquals(27, ufs.getAdapter().getItemCount());
        // A row's holder exists only once the row is laid out, hence the scroll and wait before
        // findViewHolderForAdapterPosition; position 25 is the UF that the label below checks as
        // SP.
        ufs.scrollToPosition(25);
        Driver.esperarTarefas();
        ufs.findViewHolderForAdapterPosition(25).itemView.performClick();
        Driver.esperarTarefas();

        assertEquals(a.getString(R.string.label_unidades_atendimento_uf) + " SP",
                ((TextView) a.findViewById(R.id.textview_unidades)).getText().toString());
        unidades = ((ListView) a.findViewById(R.id.listview_unidades)).getAdapter();
        assertEquals(2, unidades.getCount());
        assertTrue(((UA) unidades.getItem(0)).numeroCAC.startsWith("08"));
    }

    @Test
    public void unidadeComLibrasPerguntaEGuardaAResposta() {
        NovoAgendamentoActivity a = Fluxo.ateUnidades(servidor, "12345678909", 101);
        ((ListView) a.findViewById(R.id.listview_unidades)).performItemClick(null, 0, 0);
        Driver.esperarTarefas();
        assertEquals(a.getString(R.string.alertDialogLibrasMessage), Driver.mensagemDialogo());

        // Answering yes must set usarLibras and move on to the hour step, with unit 0101 kept as
        // uaSelecionada.
        Driver.responderDialogo(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.usarLibras);
        assertTrue(Fluxo.etapa(a) instanceof SelecionaHorarioFragment);
        assertEquals("0101", a.uaSelecionada.numeroCAC);
    }

    @Test
    public void distanciasSeOrdenamComoNumerosESemDistanciaVaiAoFim() {
        // As text, 1000 would sort before 120 and 120 before 95; as numbers the order is 95, 120,
        // 1000, and the null distance goes after all of them.
        List<UA> uas = new ArrayList<>(Arrays.asList(ua("longe", 120), ua("sem", null), ua("perto", 95), ua("muito longe", 1000)));
        Collections.sort(uas);
        assertEquals(Arrays.asList("perto", "longe", "muito longe", "sem"), Arrays.asList(uas.get(0).nomeCAC, uas.get(1).nomeCAC, uas.get(2).nomeCAC, uas.get(3).nomeCAC));
    }

    private static UA ua(String nome, Integer distancia) {
        UA ua = new UA();
        ua.nomeCAC = nome;
        ua.distance = distancia;
        return ua;
    }
}
