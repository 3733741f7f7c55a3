package br.gov.miterio.receita.rfb.exception;

/**
 * Alguma categoria da avaliacao ficou sem nota.
 */
public class CategoriasNaoAvaliadasException extends Exception {
}
