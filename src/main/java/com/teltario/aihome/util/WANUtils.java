package com.teltario.aihome.util;

public class WANUtils {

    /**
     * Genera un nome interfaccia leggibile: prefisso "W" diventa "WAN ", "L" diventa "LAN "
     * @param baseInterface Il nome breve dell'interfaccia
     * @return Nome formattato dell'interfaccia
     */
    public static String formatInterfaceName(String baseInterface) {
        String interfaceName;

        // The check is a case-sensitive first letter: "W2" gives "WAN 2", while "w2" is returned
        // unchanged. A null argument throws.
        if (baseInterface.startsWith("W")) {
            interfaceName = "WAN " + baseInterface.substring(1);
        } else if (baseInterface.startsWith("L")) {
            interfaceName = "LAN " + baseInterface.substring(1);
        } else {
            interfaceName = baseInterface;
        }

        return interfaceName;
    }
}
