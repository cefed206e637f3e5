/*
 * Starts an engine with default callbacks, evaluates each command-line argument in turn, prints
 * the message of any MapleException so later arguments still run, then stops the engine.
 */
import com.tallezo.externalcall.MapleException;
import com.tallezo.openmaple.Engine;
import com.tallezo.openmaple.EngineCallBacksDefault;

public class Example {
	public static void main(String[] args) throws MapleException {
		Engine engine = new Engine(new String[] { "java" }, new EngineCallBacksDefault(), null, null);
		for (String cmd : args) {
			try {
				engine.evaluate(cmd);
			} catch (MapleException e) {
				System.out.println(e.getMessage());
			}
		}
		engine.stop();
	}
}
