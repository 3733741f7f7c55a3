package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.TextView;

import br.gov.miterio.receita.agendamento.ui.activity.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 20: the About screen. */
@RunWith(RobolectricTestRunner.class)
public class SobreTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void mostraOAplicativoEOMinisterioDoServidorGuardadoParaDepois() {
        AboutActivity sobre = abrir();
        assertEquals("Agendamento", texto(sobre, R.id.rfb_sobre_nome));
        assertEquals("Versão 1.3.0", texto(sobre, R.id.rfb_sobre_versao));
        assertEquals("Android " + Build.VERSION.RELEASE, texto(sobre, R.id.rfb_sobre_android));
        assertEquals("MINISTÉRIO DA ECONOMIA", texto(sobre, R.id.rfb_sobre_ministerio));

        semConexao();
        assertEquals("MINISTÉRIO DA ECONOMIA", texto(abrir(), R.id.rfb_sobre_ministerio));
    }

    @Test
    public void semNadaBuscadoMostraONomePadrao() {
        semConexao();
        AboutActivity sobre = abrir();
        assertEquals(sobre.getString(R.string.sobre_ministerio_name).toUpperCase(), texto(sobre, R.id.rfb_sobre_ministerio));
    }

    private static AboutActivity abrir() {
        AboutActivity sobre = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Driver.esperarTarefas();
        return sobre;
    }

    private static void semConexao() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String texto(AboutActivity sobre, int id) {
        return ((TextView) sobre.findViewById(id)).getText().toString();
    }
}
