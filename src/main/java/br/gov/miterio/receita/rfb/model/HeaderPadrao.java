package br.gov.miterio.receita.rfb.model;

/**
 * Cabecalhos HTTP enviados em cada requisicao; os campos nao nulos vao com os mesmos nomes.
 */
public class HeaderPadrao {

    public String sistema;
    public String versao;
    public String dispositivo;
    public String versaoApi;
    public String codigoServico;

    public HeaderPadrao(String sistema, String versao, String dispositivo, String versaoApi) {
        this.sistema = sistema;
        this.versao = versao;
        this.dispositivo = dispositivo;
        this.versaoApi = versaoApi;
    }

    /** contentType is not kept: the body that is sent sets the real Content-Type. */
    public HeaderPadrao(String sistema, String versao, String dispositivo, String versaoApi,
                        String codigoServico, String contentType) {
        this(sistema, versao, dispositivo, versaoApi);
        this.codigoServico = codigoServico;
    }
}
