package br.gov.miterio.receita.rfb.model;

/**
 * Corpo JSON do pedido de token de nuvem.
 */
public class JsonParam {

    public String idNuvem;
    public String aplicativo;
    public String so;
    public boolean fcm;
}
