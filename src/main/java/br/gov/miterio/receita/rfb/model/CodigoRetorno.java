package br.gov.miterio.receita.rfb.model;

/**
 * Codigos de retorno dos servicos.
 */
public enum CodigoRetorno {
    OK("00"),
    /** Parametros nao informados. */
    ERRO_01("01"),
    /** Usuario sem permissao de acesso. */
    ERRO_02("02"),
    /** Nenhum registro encontrado. */
    ERRO_03("03"),
    /** Captcha exigido. */
    ERRO_06("06"),
    /** Ambiente indisponivel. */
    ERRO_99("99");

    private final String value;

    CodigoRetorno(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
