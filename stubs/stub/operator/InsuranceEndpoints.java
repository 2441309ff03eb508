/*
 * Part of the operator API stand-in (see OperatorServer), not app code.
 */
package stub.operator;

import java.util.Map;

final class InsuranceEndpoints {

    private InsuranceEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
    }
}
