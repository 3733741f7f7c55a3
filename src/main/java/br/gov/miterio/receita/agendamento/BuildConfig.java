package br.gov.miterio.receita.agendamento;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "br.gov.miterio.receita.agendamento";
  public static final String BUILD_TYPE = "release";
  public static final String SERVICOS_RFB_URL = "https://servicos-app.example";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 1030002;
  public static final String VERSION_NAME = "1.3.0";
  public static final String SERVICOS_RFB_PATH = "/servicos-rfb/v2/";
  public static final String SERVICOS = "servicos";
  public static final String TELA_INICIAL = "tela_principal";
  public static final String FIREBASE_STORAGE_IMAGE = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/{PARAM_FOLDER}%2F{PARAM_IMAGE}?alt=media&token=YOUR_STORAGE_TOKEN";
  public static final int SERVICOS_RFB_PORTA = 443;
  public static final String NOME_APP = "Agendamento";
  public static final String NOME_MINISTERIO = "nome_ministerio";
  public static final boolean USE_CRASHLYTICS = true;
}
