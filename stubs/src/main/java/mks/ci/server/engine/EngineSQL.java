/* Stand-in for the Integrity server's mks.ci.server.engine.EngineSQL: only its type is used, by a field of
 * ConnProvider that nothing sets. */
package mks.ci.server.engine;

public class EngineSQL {
}
