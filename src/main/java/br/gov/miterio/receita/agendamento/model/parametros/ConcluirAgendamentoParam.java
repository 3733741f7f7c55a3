/*
 * Gathers every value needed to confirm a booking as public Strings on top of ParametroPadrao,
 * with no checks.
 */
package br.gov.miterio.receita.agendamento.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ConcluirAgendamentoParam extends ParametroPadrao implements Serializable {

    public String codigoUA;
    public String cpfCnpjContribuinte;
    public String nomeContribuinte;
    public String codigoServico;
    public String celular;
    /**
     * A String here, while ValidarServico returns idPerfil as an Integer, so the value has to be
     * converted when copied across.
     */
    public String idPerfil;
    public String dataHora;
    public String nomeRepresentante;
    public String cpfRepresentante;
    public String tipoContribuinte;
    public String so;
    public String idDispositivo;
    public String libras;
}
