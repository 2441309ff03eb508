/*
 * Part of the operator API stand-in (see OperatorServer), not app code.
 */
package stub.operator;

import java.util.Map;

final class StoreEndpoints {

    private StoreEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
    }
}
