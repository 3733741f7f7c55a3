package br.gov.miterio.receita.unidadesrfb.model;

import java.io.Serializable;

/**
 * Um setor de unidade de atendimento (UA) da Receita Federal, com endereço e coordenadas.
 */
public class SetorUA implements Serializable {

    private static final long serialVersionUID = 1L;

    public String codigoUa;

    public String nomeUa;

    public String endereco;

    public String nomeMunicipio;

    public String siglaUf;

    public String latitudeEnd;

    public String longitudeEnd;
}
