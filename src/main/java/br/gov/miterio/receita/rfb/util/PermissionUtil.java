package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Verificacao de permissoes em tempo de execucao.
 */
public class PermissionUtil {

    /** Acrescenta permission a lista quando ela ainda nao foi concedida. */
    public static void addPermission(Activity activity, List<String> permissoes, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissoes.add(permission);
        }
    }

    /** true quando todas as permissoes foram concedidas. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
