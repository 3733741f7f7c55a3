package br.gov.miterio.receita.rfb.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Geracao de imagens de tela.
 */
public class ImageUtil {

    /** Pasta, dentro do cache do aplicativo, das imagens para compartilhar. */
    public static final String PASTA_COMPARTILHAR = "compartilhar";

    /**
     * Desenha a view (de um ScrollView, o conteudo inteiro) num PNG em
     * getCacheDir()/compartilhar/ e devolve o arquivo.
     */
    public static File gerarImagemParaCompatilhamento(View view) {
        View conteudo = view instanceof ScrollView && ((ScrollView) view).getChildCount() > 0
                ? ((ScrollView) view).getChildAt(0) : view;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(conteudo.getWidth(), 1),
                Math.max(conteudo.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        conteudo.draw(canvas);

        File pasta = new File(view.getContext().getCacheDir(), PASTA_COMPARTILHAR);
        pasta.mkdirs();
        File arquivo = new File(pasta, "imagem.png");
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            bitmap.recycle();
        }
        return arquivo;
    }
}
