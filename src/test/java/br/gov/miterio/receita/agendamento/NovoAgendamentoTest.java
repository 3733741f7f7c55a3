/*
 * Exercises step 1 of a new appointment: the taxpayer number, whether the service is for the
 * taxpayer themselves, the representative's CPF and the phone. The first test fills in bad values
 * one at a time and checks that each field shows its own error without leaving step 1. The others
 * check that recreating the screen keeps one step fragment and that a valid CPF or CNPJ fetches
 * the taxpayer and its services. They also cover the case where the token comes only in the
 * server's response, and an unknown taxpayer, which gives error 03 and stays on step 1. Fluxo
 * fills the form and Servidor plays the server.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.NovoAgendamentoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaServicoFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: step 1 of a new appointment, its field errors, the token and the taxpayer lookup. */
@RunWith(RobolectricTestRunner.class)
public class NovoAgendamentoTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void cadaCampoMostraOSeuErro() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();

        // The arguments are taxpayer number, answer to the own-service question (null leaves it
        // unanswered), representative CPF and phone; an empty number is reported before anything
        // else.
        Fluxo.preencher(a, "", null, null, "");
        assertErro(a, R.id.layout_ni_contribuinte, R.string.mensagem_ni_contribuinte_vazio);

        // The test expects this eleven-digit number to be rejected as an invalid CPF.
        Fluxo.preencher(a, "12345678900", true, null, "61987654321");
        assertErro(a, R.id.layout_ni_contribuinte, R.string.mensagem_ni_contribuinte_invalido);

        Fluxo.preencher(a, "12345678909", null, null, "61987654321");
        a.findViewById(R.id.button_prosseguir).performClick();
        // The unanswered radio group reports its error on the "no" button, not on a text layout.
        assertEquals(a.getString(R.string.mensagem_atendimento_proprio_vazio), ((RadioButton) a.findViewById(R.id.rb_nao)).getError());

        // Answering no makes the representative CPF required, and this one is expected to fail
        // validation.
        Fluxo.preencher(a, "12345678909", false, "71460238000", "61987654321");
        assertErro(a, R.id.layout_cpf_representante, R.string.mensagem_cpf_representante_invalido);

        // Seven digits is expected to be too short for the phone.
        Fluxo.preencher(a, "12345678909", true, null, "6198765");
        assertErro(a, R.id.layout_telefone_contato, R.string.mensagem_telefone_contato_invalido);
        assertTrue(Fluxo.etapa(a) instanceof NovoAgendamentoFragment);
    }

    @Test
    public void telaRecriadaNaEtapa1MostraUmaSoEtapa() {
        // recreate() rebuilds the activity from saved state, so a step that is added again on
        // create would leave two fragments in the content frame.
        NovoAgendamentoActivity a = Robolectric.buildActivity(NovoAgendamentoActivity.class).setup().recreate().get();
        Driver.esperarTarefas();
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content_frame).count());
        assertTrue(Fluxo.etapa(a) instanceof NovoAgendamentoFragment);
    }

    @Test
    public void cpfValidoConsultaOContribuinteEListaOsServicos() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();
        Fluxo.preencher(a, "12345678909", true, null, "61987654321");
        // A valid form reaches the server, which returns the taxpayer name and two service groups.
        Fluxo.prosseguir(a, servidor);

        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
        assertEquals("123.456.789-09", ((TextView) a.findViewById(R.id.tv_cabecalho_ni)).getText().toString());
        assertEquals("MARIA DA SILVA SOUZA", ((TextView) a.findViewById(R.id.tv_cabecalho_nome)).getText().toString());
        assertEquals("61987654321", a.telefone);
        assertEquals(2, a.objObterServico.gruposServico.size());
    }

    @Test
    public void cnpjComRepresentanteListaOsServicosDaEmpresa() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();
        // For a CNPJ the own-service question is left unanswered and the representative CPF is
        // given.
        Fluxo.preencher(a, "11222333000181", null, "71460238001", "61987654321");
        Fluxo.prosseguir(a, servidor);

        assertEquals("11.222.333/0001-81", ((TextView) a.findViewById(R.id.tv_cabecalho_ni)).getText().toString());
        assertEquals("PADARIA BOM PAO LTDA", a.objCadastralNI.nomeContribuinte);
        assertEquals("CARLOS EDUARDO ROCHA", a.objCadastralNI.nomeRepresentante);
        // The first service of a company comes from a different group than the CPF services.
        assertEquals(301, a.objObterServico.gruposServico.get(0).servicos.get(0).codigoServico);
    }

    @Test
    public void semOPushOTokenDaRespostaBastaParaAConsulta() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();
        Fluxo.preencher(a, "12345678909", true, null, "61987654321");
        a.findViewById(R.id.button_prosseguir).performClick();
        // With false, the test name says no push brings the token, so the token in the response
        // alone must be enough for the lookup.
        Fluxo.esperarToken(servidor, false);

        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
    }

    @Test
    public void contribuinteDesconhecidoMostraErro03() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();
        Fluxo.preencher(a, "11144477735", true, null, "61987654321");
        Fluxo.prosseguir(a, servidor);

        // The error dialog appears and the flow stays on step 1.
        assertEquals(a.getString(R.string.Erro03), Driver.mensagemDialogo());
        assertTrue(Fluxo.etapa(a) instanceof NovoAgendamentoFragment);
    }

    /**
     * String.valueOf turns a missing error into "null", so the assertion fails with a readable
     * mismatch rather than a null pointer exception.
     */
    private static void assertErro(NovoAgendamentoActivity a, int layout, int mensagem) {
        a.findViewById(R.id.button_prosseguir).performClick();
        assertEquals(a.getString(mensagem), String.valueOf(((TextInputLayout) a.findViewById(layout)).getError()));
    }
}
