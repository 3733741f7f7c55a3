package br.gov.miterio.receita.rfb.model;

/**
 * Base dos parametros de requisicao; seus campos publicos vao no corpo do formulario.
 */
public class ParametroPadrao {

    /** Token JWT do usuario, quando o servico exige. */
    public String tokenAuth;
}
