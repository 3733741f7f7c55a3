/*
 * Checks ServicosActivity, which lists groups of services from the backend's Remote Config and the
 * active services under them. Each test opens a fresh screen with abrir and taps rows with clicar.
 * It then reads the header, the adapter counts, or the intent and dialog that Driver reports. The
 * services cover an app to open or to get from the store, a page in WebviewActivity, a downloaded
 * EPUB handed to a reader, the units map and an entry with nothing to open; failures must end in a
 * dialog.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.agendamento.ui.activity.ServicosActivity;
import br.gov.miterio.receita.agendamento.ui.activity.UnidadesRFBMapActivity;

import org.chromium.customtabsclient.WebviewActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 17: the other services of Remote Config and where each kind leads. */
@RunWith(RobolectricTestRunner.class)
public class ServicosTest {

    @Rule
    public Servidor servidor = new Servidor();

    @Test
    public void gruposComCabecalhoEServicosAtivosDoGrupoEscolhido() {
        ServicosActivity tela = abrir(new Intent());
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.listview_grupos)).getAdapter().getItemCount());
        assertEquals("Aplicativos", ((TextView) tela.findViewById(R.id.textview_header_servico)).getText().toString());
        assertEquals(1, tela.servicoAdapter.getItemCount());

        // Tapping group 1 swaps both the header and the services shown: one service under the
        // first group becomes four under the second.
        clicar(tela, R.id.listview_grupos, 1, R.id.card_grupo_servico);
        assertEquals("Informações", ((TextView) tela.findViewById(R.id.textview_header_servico)).getText().toString());
        assertEquals(4, tela.servicoAdapter.getItemCount());

        ServicosActivity semCabecalho = abrir(new Intent().putExtra(ServicosActivity.EXIBIR_CABECALHO, false));
        assertEquals(View.GONE, semCabecalho.findViewById(R.id.textview_header_servico).getVisibility());
        // Five is the sum of the two groups' counts above, and it is what the list holds when the
        // header is turned off.
        assertEquals(5, semCabecalho.servicoAdapter.getItemCount());
    }

    @Test
    public void cadaTipoDeServicoLevaAoSeuDestino() throws Exception {
        ServicosActivity tela = abrir(new Intent().putExtra(ServicosActivity.EXIBIR_CABECALHO, false));

        clicar(tela, R.id.listview_servicos, 0, R.id.card_servico);
        // With no app installed for service 0, the tap opens its store page; once a package with a
        // launcher activity is installed below, the same tap starts that package instead.
        assertEquals("https://play.google.com/store/apps/details?id=br.gov.exemplo.pessoafisica", Driver.proximaIntent(tela).getDataString());
        IntentFilter principal = new IntentFilter(Intent.ACTION_MAIN);
        principal.addCategory(Intent.CATEGORY_LAUNCHER);
        Driver.instalar("br.gov.exemplo.pessoafisica", principal);
        clicar(tela, R.id.listview_servicos, 0, R.id.card_servico);
        assertEquals("br.gov.exemplo.pessoafisica", Driver.proximaIntent(tela).getComponent().getPackageName());

        clicar(tela, R.id.listview_servicos, 1, R.id.card_servico);
        Intent web = Driver.proximaIntent(tela);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.gov.br/atendimento", web.getStringExtra("extra.url"));

        IntentFilter epub = new IntentFilter(Intent.ACTION_VIEW);
        epub.addCategory(Intent.CATEGORY_DEFAULT);
        epub.addDataType("application/epub+zip");
        // The reader is installed first, so an activity matches the EPUB view intent.
        Driver.instalar("com.exemplo.leitor", epub);
        clicar(tela, R.id.listview_servicos, 2, R.id.card_servico);
        Intent livro = Driver.proximaIntent(tela);
        Uri conteudo = livro.getData();
        assertEquals("br.gov.miterio.receita.agendamento.fileprovider", conteudo.getAuthority());
        assertEquals("application/epub+zip", livro.getType());
        File baixado = new File(tela.getExternalCacheDir(), "perguntas.epub");
        // An EPUB is a ZIP container, and a ZIP begins with the bytes "PK", so this shows that a
        // real ZIP was downloaded into the external cache.
        assertEquals("PK", new String(Files.readAllBytes(baixado.toPath()), 0, 2, "US-ASCII"));

        clicar(tela, R.id.listview_servicos, 3, R.id.card_servico);
        assertEquals(UnidadesRFBMapActivity.class.getName(), Driver.proximaIntent(tela).getComponent().getClassName());

        clicar(tela, R.id.listview_servicos, 4, R.id.card_servico);
        assertEquals(tela.getString(R.string.nenhumLink), Driver.mensagemDialogo());
    }

    @Test
    public void deeplinkSemAppDownloadFalhoEGruposSemAtivosAvisamSemQuebrar() {
        // The config is replaced before the screen is built, so the new screen opens with these
        // services.
        servidor.backend.setRemoteConfig("servicos", "[{\"nome\": \"Outros\", \"servicos\": ["
                + "{\"nome\": \"Só deeplink\", \"deeplinkAndroid\": \"exemplo://abrir\", \"ativo\": true, \"icone\": \"a.png\"},"
                + "{\"nome\": \"Livro fora do ar\", \"url\": \"{servidor}/arquivos/guia.epub\", \"ativo\": true, \"icone\": \"b.png\"}]}]");
        ServicosActivity tela = abrir(new Intent().putExtra(ServicosActivity.EXIBIR_CABECALHO, false));
        // From here startActivity throws when no activity matches the intent, as with the deeplink
        // below, for which nothing is installed. The screen must show the erroInesperado dialog
        // and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        clicar(tela, R.id.listview_servicos, 0, R.id.card_servico);
        assertEquals(tela.getString(R.string.erroInesperado), Driver.mensagemDialogo());
        assertNull(Driver.proximaIntent(tela));

        clicar(tela, R.id.listview_servicos, 1, R.id.card_servico);
        assertEquals(tela.getString(R.string.erroInesperado), Driver.mensagemDialogo());
        assertNull(Driver.proximaIntent(tela));

        // A config whose only service is inactive leaves nothing to list, and the new screen must
        // still open with an empty list.
        servidor.backend.setRemoteConfig("servicos", "[{\"nome\": \"Antigos\", \"servicos\": [{\"nome\": \"Fora\", \"ativo\": false}]}]");
        ServicosActivity semGrupos = abrir(new Intent());
        assertEquals(0, semGrupos.servicoAdapter.getItemCount());
    }

    private static ServicosActivity abrir(Intent intent) {
        ServicosActivity tela = Robolectric.buildActivity(ServicosActivity.class, intent).setup().get();
        Driver.esperarTarefas();
        return tela;
    }

    /** Taps the view of a list row. */
    private static void clicar(ServicosActivity tela, int lista, int posicao, int alvo) {
        RecyclerView recycler = tela.findViewById(lista);
        recycler.scrollToPosition(posicao);
        Driver.esperarTarefas();
        // findViewHolderForAdapterPosition gives null for a row not yet laid out, so the scroll
        // and wait come first; the click goes to the alvo view inside the row, not to the row
        // itself.
        recycler.findViewHolderForAdapterPosition(posicao).itemView.findViewById(alvo).performClick();
        Driver.esperarTarefas();
    }
}
