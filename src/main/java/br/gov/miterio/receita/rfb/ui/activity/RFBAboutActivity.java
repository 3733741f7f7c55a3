package br.gov.miterio.receita.rfb.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.rfb.R;

/**
 * Tela "Sobre": a subclasse informa o contexto em setContext, preenche icon, name, version,
 * versionSO e packageApp e chama preencherTela; nomeMinisterio fica a cargo dela.
 */
public abstract class RFBAboutActivity extends AppCompatActivity {

    protected Context context;
    protected int icon;
    protected String name;
    protected String version;
    protected String versionSO;
    protected String packageApp;
    protected TextView nomeMinisterio;

    /** Abre um link da tela. */
    public abstract void openLink(String link);

    /** Atribui context. */
    public abstract void setContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContext();
        setContentView(R.layout.rfb_activity_about);
        nomeMinisterio = findViewById(R.id.rfb_sobre_ministerio);
    }

    /** Mostra os dados do aplicativo; o link leva a pagina dele na loja. */
    protected void preencherTela() {
        ((ImageView) findViewById(R.id.rfb_sobre_icone)).setImageResource(icon);
        ((TextView) findViewById(R.id.rfb_sobre_nome)).setText(name);
        ((TextView) findViewById(R.id.rfb_sobre_versao)).setText(getString(R.string.rfb_sobre_versao, version));
        ((TextView) findViewById(R.id.rfb_sobre_android)).setText(getString(R.string.rfb_sobre_android, versionSO));
        ((TextView) findViewById(R.id.rfb_sobre_pacote)).setText(packageApp);
        findViewById(R.id.rfb_sobre_link_loja).setOnClickListener(
                v -> openLink("https://play.google.com/store/apps/details?id=" + packageApp));
    }
}
