/*
 * Drives the appointment lookup for a taxpayer whose lookup the backend answers with a captcha,
 * then plays CaptchaActivity by hand. Each round reads the challenge token from the intent's
 * result extra, types an answer, presses a button and feeds the captcha's result back to
 * NovoAgendamentoActivity. A wrong answer or a reload must produce a challenge with a different
 * token, and the right answer must move the flow to service selection with the taxpayer's name
 * filled in.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import br.gov.miterio.receita.agendamento.model.Captcha;
import br.gov.miterio.receita.agendamento.ui.activity.CaptchaActivity;
import br.gov.miterio.receita.agendamento.ui.activity.NovoAgendamentoActivity;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaServicoFragment;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: the captcha the lookup demands, answered wrong, right, and reloaded. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void respostaErradaPedeOutroERespostaCertaSegue() {
        NovoAgendamentoActivity a = consultarComCaptcha();

        String primeiro = responder(a, "ERRADO", R.id.captcha_confirmar);
        // A null answer types the letters the backend holds for the new token, so this second
        // round passes. Its token differing from the first proves a new challenge was issued.
        String segundo = responder(a, null, R.id.captcha_confirmar);
        assertNotEquals(primeiro, segundo);

        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
        assertEquals("ANA CAROLINA MENDES", a.objCadastralNI.nomeContribuinte);
    }

    @Test
    public void recarregarTrazUmCaptchaNovo() {
        NovoAgendamentoActivity a = consultarComCaptcha();

        String primeiro = responder(a, "", R.id.captcha_recarregar);
        String segundo = responder(a, null, R.id.captcha_confirmar);
        assertNotEquals(primeiro, segundo);
        assertTrue(Fluxo.etapa(a) instanceof SelecionaServicoFragment);
    }

    private NovoAgendamentoActivity consultarComCaptcha() {
        NovoAgendamentoActivity a = Fluxo.novoAgendamento();
        // The CPF used in this lookup is the one for which the flow is expected to ask for a
        // captcha.
        Fluxo.preencher(a, "39053344705", true, null, "21987654321");
        Fluxo.prosseguir(a, servidor);
        return a;
    }

    /**
     * Opens the captcha screen the flow asked for, types the answer (null: the letters shown) and
     * presses the button; returns the challenge's token.
     */
    private String responder(NovoAgendamentoActivity a, String resposta, int botao) {
        ShadowActivity.IntentForResult pedido = Driver.proximaParaResultado(a);
        assertEquals(CaptchaActivity.class.getName(), pedido.intent.getComponent().getClassName());
        // The challenge arrives as JSON in the result extra; only its token is needed here, to
        // compare rounds and to ask the backend for the answer.
        String token = new Gson().fromJson(pedido.intent.getStringExtra("result"), Captcha.class).token;

        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, pedido.intent).setup().get();
        ((EditText) captcha.findViewById(R.id.captcha_resposta)).setText(resposta != null ? resposta : servidor.backend.lerCaptcha(token));
        captcha.findViewById(botao).performClick();
        // The screen must close for both buttons, even on a wrong answer or a reload; deciding
        // what comes next is left to the caller.
        assertTrue(captcha.isFinishing());

        // Robolectric does not carry results between separately built activities, so the captcha's
        // result code and intent are handed to the caller here.
        shadowOf(a).receiveResult(pedido.intent, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        Driver.esperarTarefas();
        return token;
    }
}
