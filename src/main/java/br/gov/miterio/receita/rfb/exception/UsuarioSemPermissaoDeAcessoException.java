package br.gov.miterio.receita.rfb.exception;

/**
 * O usuario nao tem permissao de acesso ao servico (codigo 02).
 */
public class UsuarioSemPermissaoDeAcessoException extends RuntimeException {
}
