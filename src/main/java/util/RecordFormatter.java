package util;

/**
 * The text form of the engine's value records: the class's simple name, then each component as
 * name=value in brackets. names lists the component names separated by ';', in the order of values.
 */
public final class RecordFormatter {
    private RecordFormatter() {
    }

    public static String format(Object[] values, Class<?> recordClass, String names) {
        String[] componentNames = names.isEmpty() ? new String[0] : names.split(";");
        StringBuilder text = new StringBuilder(recordClass.getSimpleName()).append('[');
        for (int i = 0; i < componentNames.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(componentNames[i]).append('=').append(values[i]);
        }
        return text.append(']').toString();
    }
}
