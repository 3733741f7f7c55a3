package br.gov.miterio.receita.captcha.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import br.gov.miterio.receita.captcha.R;

/**
 * Shows the captcha image received as JSON in the extra "result" ({letras, token, captcha}) and
 * asks for its characters. Results: RESULT_OK with extras "token" and "resposta",
 * RESULT_RELOAD_CAPTCHA to ask for a new image, or RESULT_CANCELED.
 */
public class CaptchaBaseActivity extends AppCompatActivity {

    /**
     * O captcha expirou ou está ilegível e o chamador deve baixar um novo.
     */
    public static final int RESULT_RELOAD_CAPTCHA = RESULT_FIRST_USER + 1;

    private String token;
    private EditText resposta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.captcha_activity);

        Desafio desafio = new Gson().fromJson(getIntent().getStringExtra("result"), Desafio.class);
        token = desafio.token;

        // The image comes as a base64 PNG.
        byte[] imagem = Base64.decode(desafio.captcha, Base64.DEFAULT);
        ((ImageView) findViewById(R.id.captcha_imagem))
                .setImageBitmap(BitmapFactory.decodeByteArray(imagem, 0, imagem.length));
        ((TextView) findViewById(R.id.captcha_instrucao))
                .setText(getString(R.string.captcha_instrucao, desafio.letras));
        resposta = findViewById(R.id.captcha_resposta);

        findViewById(R.id.captcha_confirmar).setOnClickListener(v -> confirmar());
        findViewById(R.id.captcha_recarregar).setOnClickListener(v -> encerrar(RESULT_RELOAD_CAPTCHA, null));
        findViewById(R.id.captcha_cancelar).setOnClickListener(v -> encerrar(RESULT_CANCELED, null));
    }

    /**
     * An empty answer only marks the field; otherwise the token and the answer go back.
     */
    private void confirmar() {
        String texto = resposta.getText().toString().trim();
        if (texto.isEmpty()) {
            resposta.setError(getString(R.string.captcha_resposta_vazia));
            return;
        }
        encerrar(RESULT_OK, new Intent().putExtra("token", token).putExtra("resposta", texto));
    }

    private void encerrar(int resultado, Intent dados) {
        setResult(resultado, dados);
        finish();
    }

    /**
     * The captcha JSON handed over by the caller.
     */
    private static class Desafio {
        String letras;
        String token;
        String captcha;
    }
}
