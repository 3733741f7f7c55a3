/*
 * Replaces the platform Geocoder in Robolectric tests with a fixed, in-memory set of places that a
 * test registers by address and coordinates. Reverse lookup answers with the single registered
 * place nearest to the point. Name lookup answers with the registered places whose first address
 * line contains the query, ignoring case. The static list is shared by every instance, so a test
 * registers its places before the code under test geocodes, and the resetter empties it between
 * tests.
 */
package br.gov.miterio.receita.agendamento;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoding service as the host answers it in a test: the places the test knows. */
@Implements(Geocoder.class)
public class GeocoderDoAparelho {

    /**
     * Static so that places registered by the test are seen by whatever Geocoder instance the app
     * creates; kept in insertion order, which decides ties and the order of name results.
     */
    private static final List<Address> lugares = new ArrayList<>();

    public static void lugar(String endereco, double latitude, double longitude) {
        Address lugar = new Address(Locale.getDefault());
        lugar.setAddressLine(0, endereco);
        lugar.setLatitude(latitude);
        lugar.setLongitude(longitude);
        lugares.add(lugar);
    }

    /**
     * Robolectric calls this between tests, so places added in one test's setup do not pile up in
     * the next.
     */
    @Resetter
    public static void reset() {
        lugares.clear();
    }

    /** The known place nearest to the point. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maximo) {
        // Keeps only the closest place seen so far, using a strict less-than so the
        // earlier-registered place wins a tie; an empty registry gives an empty list, otherwise
        // exactly one address. For example, a point at (-22.88, -43.11) is about 0.014 from
        // (-22.89, -43.12) and several degrees from the others, so that place is returned.
        List<Address> resultado = new ArrayList<>();
        for (Address lugar : lugares) {
            if (resultado.isEmpty() || distancia(lugar, latitude, longitude) < distancia(resultado.get(0), latitude, longitude)) {
                resultado.clear();
                resultado.add(lugar);
            }
        }
        return resultado;
    }

    /** The known places whose address contains the name. */
    @Implementation
    protected List<Address> getFromLocationName(String nome, int maximo) {
        List<Address> resultado = new ArrayList<>();
        for (Address lugar : lugares) {
            // Matches are taken in registration order and the loop stops adding once the list
            // holds maximo entries, so a maximo of zero yields nothing.
            if (resultado.size() < maximo && lugar.getAddressLine(0).toLowerCase().contains(nome.toLowerCase())) {
                resultado.add(lugar);
            }
        }
        return resultado;
    }

    /**
     * Plain Euclidean distance in degrees of latitude and longitude, used only to rank places
     * against one another.
     */
    private static double distancia(Address lugar, double latitude, double longitude) {
        return Math.hypot(lugar.getLatitude() - latitude, lugar.getLongitude() - longitude);
    }
}
