package br.gov.miterio.receita.rfb.model;

import java.io.Serializable;

/**
 * Campos comuns a todas as respostas dos servicos.
 */
public class RetornoPadrao implements Serializable {

    public String codigoRetorno;
    public String mensagemRetorno;
    /** Data do servidor, dd/MM/yyyy. */
    public String dataConsulta;
    /** Hora do servidor, HH:mm:ss. */
    public String horaConsulta;
}
