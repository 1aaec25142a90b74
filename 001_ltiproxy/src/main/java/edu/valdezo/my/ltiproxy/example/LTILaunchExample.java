package edu.valdezo.my.ltiproxy.example;

import edu.valdezo.my.ltiproxy.dao.LTILaunchPropertyFileDaoImpl;
import edu.valdezo.my.ltiproxy.service.LTILaunchService;
import edu.valdezo.my.ltiproxy.service.LTILaunchServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Prints a tool's signed LTI launch as a redirect URI and as form data.
 * Arguments: the property file, the tool id, then name=value parameters that override the tool's.
 */
public class LTILaunchExample {
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: LTILaunchExample <property file> <tool id> [name=value ...]");
            System.exit(2);
        }
        LTILaunchService service = new LTILaunchServiceImpl(new LTILaunchPropertyFileDaoImpl(args[0]));
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            parameters.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        System.out.println("Redirect URI:");
        System.out.println(service.getRedirectUri(args[1], parameters));
        System.out.println("Form data:");
        System.out.println(service.getFormData(args[1], parameters).toString(2));
    }
}
