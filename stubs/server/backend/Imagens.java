// Images the backend stand-in sends as base64 PNG: captcha challenges and the survey QR code.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;

class Imagens {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** Draws the letters slanted and offset, over noise lines. */
    static String captcha(String letras, Random random) {
        BufferedImage img = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 235, 225));
        g.fillRect(0, 0, 180, 60);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 34));
        for (int i = 0; i < letras.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            double angulo = (random.nextDouble() - 0.5) * 0.6;
            int x = 12 + i * 32, y = 42 + random.nextInt(10) - 5;
            g.rotate(angulo, x, y);
            g.drawString(String.valueOf(letras.charAt(i)), x, y);
            g.rotate(-angulo, x, y);
        }
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            g.drawLine(random.nextInt(180), random.nextInt(60), random.nextInt(180), random.nextInt(60));
        }
        g.dispose();
        return png(img);
    }

    /** A QR code of the text, 4 pixels a module. */
    static String qrCode(String texto) {
        try {
            BitMatrix m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 0, 0);
            int escala = 4, borda = 4, lado = (m.getWidth() + 2 * borda) * escala;
            BufferedImage img = new BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < lado; x++) {
                for (int y = 0; y < lado; y++) {
                    int mx = x / escala - borda, my = y / escala - borda;
                    boolean preto = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                    img.setRGB(x, y, preto ? 0x000000 : 0xFFFFFF);
                }
            }
            return png(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
