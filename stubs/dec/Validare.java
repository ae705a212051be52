// Stand-in for the host framework (package dec): its start. Runs one instance of the validator
// class on each file in turn, printing the errors and the filled summary.
package dec;

import java.io.File;
import java.lang.reflect.Field;

public class Validare {
    public static void main(String[] args) throws Exception {
        DECValidatorRoot validator = (DECValidatorRoot) Class.forName(args[0]).newInstance();
        boolean writeDB = Boolean.getBoolean("writeDB");
        for (int i = 1; i < args.length; i++) {
            Info info = new Info();
            if (writeDB) {
                info._decId = Long.parseLong(new File(args[i]).getName().replaceFirst("\\..*", ""));
            }
            validator._extractValuesFlag = Integer.getInteger("extractValuesFlag", 0);
            System.out.println(args[i] + ": " + validator.validare(args[i], info, writeDB) + " erori");
            for (String error : validator.getErrors()) {
                System.out.println("  " + error);
            }
            for (Field field : Info.class.getFields()) {
                if (field.get(info) != null) {
                    System.out.println("  " + field.getName() + " = " + field.get(info));
                }
            }
        }
    }
}
