/*
 * Opens AboutActivity against the Servidor rule's backend and reads its texts through Driver. A
 * ministry name fetched once is kept, so a later screen opened with no connection shows it again.
 * With nothing ever fetched, the screen falls back to the sobre_ministerio_name string in upper
 * case.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import br.gov.miterio.receita.agendamento.ui.activity.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SobreTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void mostraOAplicativoEOMinisterioDoServidorGuardadoParaDepois() {
        AboutActivity sobre = abrir();
        assertEquals("Agendamento", Driver.texto(sobre, R.id.rfb_sobre_nome));
        assertEquals("Versão 1.3.0", Driver.texto(sobre, R.id.rfb_sobre_versao));
        assertEquals("Android " + Build.VERSION.RELEASE, Driver.texto(sobre, R.id.rfb_sobre_android));
        assertEquals("MINISTÉRIO DA ECONOMIA", Driver.texto(sobre, R.id.rfb_sobre_ministerio));

        // The second screen opens with no connection, so its ministry name can only come from what
        // the first one stored.
        Driver.semConexao();
        assertEquals("MINISTÉRIO DA ECONOMIA", Driver.texto(abrir(), R.id.rfb_sobre_ministerio));
    }

    @Test
    public void semNadaBuscadoMostraONomePadrao() {
        Driver.semConexao();
        AboutActivity sobre = abrir();
        assertEquals(sobre.getString(R.string.sobre_ministerio_name).toUpperCase(), Driver.texto(sobre, R.id.rfb_sobre_ministerio));
    }

    private static AboutActivity abrir() {
        AboutActivity sobre = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Driver.esperarTarefas();
        return sobre;
    }

}
