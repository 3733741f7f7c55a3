/*
 * Active-record model for notifications tied to an appointment, persisted through the Model base
 * class. obterNotificacoes returns the stored rows that match the exact siglaSenha, numeroSenha
 * and dataEmissao triple.
 */
package br.gov.miterio.receita.agendamento.model;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.util.List;

public class Notificacao extends Model implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    @Transient
    @SuppressWarnings("unused")
    private static final String TAG = "Notificacao";

    public String mensagem;

    public String data;
    public String hora;
    @SuppressWarnings("unused")
    public String siglaSenha;
    @SuppressWarnings("unused")
    public String numeroSenha;
    public String dataEmissao;

    /**
     * Método que retorna a lista de Notificações do Agendamento.
     *
     * @param siglaSenha
     * @param numeroSenha
     * @param dataEmissao
     * @return List<Notificacao>
     */
    public static List<Notificacao> obterNotificacoes(String siglaSenha, String numeroSenha, String dataEmissao) {
        // Rows are sorted by data descending and, within the same data, by hora descending, so the
        // most recent entry comes first.
        return Model.where(Notificacao.class,
                "siglaSenha = ? AND numeroSenha = ? AND dataEmissao = ? ORDER BY data DESC, hora DESC", siglaSenha, numeroSenha, dataEmissao);
    }
}
