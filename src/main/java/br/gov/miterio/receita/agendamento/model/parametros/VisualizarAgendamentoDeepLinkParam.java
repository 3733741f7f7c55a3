/*
 * Holds a booking reference as five raw Strings and prints all of them in toString.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import java.io.Serializable;

public class VisualizarAgendamentoDeepLinkParam implements Serializable {

    public String ni;
    public String data;
    public String hora;
    public String siglaSenha;
    public String numeroSenha;

    /**
     * Concatenates every field in quotes, and a null prints as the text null: ni set to "1" with
     * the rest unset gives VisualizarAgendamentoDeepLinkParam{ni='1', data='null', hora='null',
     * ...}.
     */
    @Override
    public String toString() {
        return "VisualizarAgendamentoDeepLinkParam{" +
        	"ni='" + ni + '\'' +
            ", data='" + data + '\'' +
            ", hora='" + hora + '\'' +
            ", siglaSenha='" + siglaSenha + '\'' +
            ", numeroSenha='" + numeroSenha + '\'' +
            '}';
    }
}
