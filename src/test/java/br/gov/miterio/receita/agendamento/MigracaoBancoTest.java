/*
 * Builds old versions of the app's SQLite database before the application starts and checks that
 * its migrations bring the table up to the current columns. A version-1 database gains all four
 * new columns and keeps its row, with libras read as zero. A version-3 database gains only the
 * survey columns, without a second libras column. A third test calls the upgrade handler directly
 * with a jump from 1 to 4 on an in-memory database and checks that every step ran.
 */
package br.gov.miterio.receita.agendamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;

import com.alienlabz.activerecord.event.DatabaseUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 21: the migrations of AgendamentoApplication bring an old database to version 4. */
@RunWith(RobolectricTestRunner.class)
public class MigracaoBancoTest {

    /** The app as installed over a version-1 database holding one appointment. */
    public static class AppSobreBancoV1 extends AgendamentoApplication {
        /**
         * The database file has to exist at the old version before super.onCreate, where the app
         * opens it and runs its upgrades.
         */
        @Override
        public void onCreate() {
            criarBanco(this, 1, "codigoServico INTEGER, situacao INTEGER, siglaSenha TEXT");
            super.onCreate();
        }
    }

    /** The app over a version-3 database: libras is already there and must not be added again. */
    public static class AppSobreBancoV3 extends AgendamentoApplication {
        @Override
        public void onCreate() {
            // Version 3 already has libras, so a migration that added it again would fail or
            // duplicate it.
            criarBanco(this, 3, "codigoServico INTEGER, situacao INTEGER, siglaSenha TEXT, libras INTEGER");
            super.onCreate();
        }
    }

    @Test
    @Config(application = AppSobreBancoV1.class)
    public void bancoVersao1GanhaAsColunasDaVersao4() {
        // The version-1 table started with three columns, so all four new ones come from
        // migrations.
        assertTrue(colunas().containsAll(List.of("libras", "textoPesqSatisfacao", "urlPesqSatisfacao", "qrCodePesqSatisfacao")));

        // Id 1 is the single row criarBanco inserted, the first AUTOINCREMENT value.
        Agendamento antigo = Agendamento.obterAgendamento(1);
        assertEquals("AG", antigo.siglaSenha);
        // The old row had no libras value, and the test expects zero after migration rather than
        // null.
        assertEquals(Integer.valueOf(0), antigo.libras);
    }

    @Test
    @Config(application = AppSobreBancoV3.class)
    public void bancoVersao3SoGanhaAsColunasDaPesquisa() {
        List<String> colunas = colunas();
        // Counting occurrences of the name catches a duplicated libras column, which a plain
        // contains would miss.
        assertEquals(1, colunas.stream().filter("libras"::equals).count());
        assertTrue(colunas.contains("qrCodePesqSatisfacao"));
    }

    @Test
    public void saltoDeVersoesNumSoEventoRodaCadaPasso() {
        // A null path gives an in-memory database, which only this test's upgrade call touches.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Agendamento (_id INTEGER PRIMARY KEY AUTOINCREMENT, siglaSenha TEXT)");
        db.execSQL("INSERT INTO Agendamento (siglaSenha) VALUES ('AG')");

        ((AgendamentoApplication) RuntimeEnvironment.getApplication()).databaseUpgrade(new DatabaseUpgrade(db, 1, 4));

        // Selecting both columns proves the first and the last step both ran in a single event;
        // the pre-existing row reads libras as zero.
        try (Cursor c = db.rawQuery("SELECT libras, qrCodePesqSatisfacao FROM Agendamento", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        } finally {
            db.close();
        }
    }

    /**
     * Writes the given schema and one row, then stores the version in the file and closes it, so
     * the app sees an old database when it opens the file itself.
     */
    private static void criarBanco(Context context, int versao, String colunas) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("agendamento.db"), null);
        db.execSQL("CREATE TABLE Agendamento (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + colunas + ")");
        db.execSQL("INSERT INTO Agendamento (codigoServico, situacao, siglaSenha) VALUES (101, 1, 'AG')");
        db.setVersion(versao);
        db.close();
    }

    /**
     * Each row of table_info describes one column, and its name field holds the column name.
     */
    private static List<String> colunas() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("agendamento.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> nomes = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(Agendamento)", null)) {
            while (c.moveToNext()) {
                nomes.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        } finally {
            db.close();
        }
        return nomes;
    }
}
