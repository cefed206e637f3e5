/*
 * JUnit 4 tests that drive Engine end to end: evaluation and restart, making and disposing values,
 * running procedures, inspecting RTables, help output, and the callbacks the engine calls. The
 * answering callbacks write received text, file names and redirect flags into out, so a test can
 * assert on what the engine sent, and they return fixed or echoed answers to input requests.
 */
package com.tallezo.openmaple;

import static org.junit.Assert.*;

import com.tallezo.externalcall.MapleException;
import org.junit.Test;

public class EngineTest {
	/**
	 * JUnit creates a new instance for each test method, so every test starts with an empty
	 * buffer, shared by answering and the help callbacks in sendsHelp.
	 */
	StringBuilder out = new StringBuilder();

	EngineCallBacksDefault answering = new EngineCallBacksDefault() {
		public void textCallBack(Object cdata, int targetChannel, String output) {
			out.append(output);
		}

		public String readLineCallBack(Object cdata, boolean quiet) {
			return "line";
		}

		public boolean redirectCallBack(Object cdata, String fileName, boolean appendToFile) {
			out.append(fileName + appendToFile);
			return true;
		}

		public String callBackCallBack(Object cdata, String name) {
			return name;
		}

		public String streamCallBack(Object cdata, String stream, String[] args) {
			// stream(s, 1, 2) yields "s" + "2" = "s2"; fewer than two arguments would make args[1]
			// throw ArrayIndexOutOfBoundsException.
			return stream + args[1];
		}
	};

	/**
	 * A null argument selects the default callbacks.
	 */
	static Engine start(EngineCallBacks cbs) throws MapleException {
		return new Engine(null, cbs == null ? new EngineCallBacksDefault() : cbs, null, null);
	}

	/**
	 * Returns the failure message, or null when evaluation succeeds, so asserts can compare
	 * messages directly.
	 */
	static String error(Engine engine, String cmd) {
		try {
			engine.evaluate(cmd);
		} catch (MapleException e) {
			return e.getMessage();
		}
		return null;
	}

	@Test
	public void evaluatesAssignsAndRestarts() throws MapleException {
		Engine engine = start(answering);
		engine.evaluate("x := 3;");
		// With x = 3: (9 + 1) / -2 * 1.7 = -5 * 1.7 = -8.5; out still holds only "3", so the
		// colon-terminated line adds no text.
		assertEquals("-8.5", engine.evaluate("(x^2 + 1) / -2 * 1.7:").toString());
		assertEquals("3", out.toString());
		engine.restart();
		assertEquals("at offset 3, syntax error", error(engine, "1 +* 2;"));
		// After restart x no longer holds 3, so subtracting from it is expected to fail.
		assertEquals("x is not a number", error(engine, "x - 1"));
		engine.stop();
		// Any evaluation after stop is expected to fail.
		assertNotNull(error(engine, "1"));
	}

	@Test
	public void makesAndUsesValues() throws MapleException {
		Engine engine = start(null);
		Algebraic x = engine.newName("x", true), a = engine.newNumeric(7), b = engine.evaluate("7");
		engine.evaluate("x := 2.5");
		assertEquals(2.5, x.evalhf(), 0);
		// Expected trace: x evaluates to 2.5, the second name and the unevaluated x both give x,
		// and a two-element list prints as [NULL, NULL].
		assertEquals("2.5 x x [NULL, NULL]", x.eval() + " " + engine.newName("x", false).eval() + " " + x.uneval().eval() + " "
				+ engine.newList(2));
		assertTrue(engine.evaluate("NULL").isNULL() && engine.evaluate("{1}").isSet() && engine.evaluate("quit").isStop());
		// Numeric 7 and evaluated 7 are distinct dags until unique() maps both to one.
		assertFalse(a.dagEquals(b));
		assertTrue(a.unique().dagEquals(b.unique()));
		a.dispose();
		// A second dispose, and any use after disposal, must throw.
		assertThrows(MapleException.class, a::dispose);
		assertThrows(MapleException.class, a::isSet);
	}

	@Test
	public void runsProceduresAndInspectsRTables() throws MapleException {
		Engine engine = start(null);
		Procedure f = (Procedure) engine.evaluate("proc(x, y) x*y + 1 end proc");
		// 2*3 + 1 = 7, then 3*4 + 1 = 13 from a sequence, and 4*5 + 1 = 21 in hardware floats.
		assertEquals("7", f.execute(new Algebraic[] { engine.newNumeric(2), engine.newNumeric(3) }).toString());
		assertEquals("13", f.execute((Expseq) engine.evaluate("3, 4")).toString());
		assertEquals(21, f.executehf(new double[] { 4, 5 }), 0);
		assertThrows(MapleException.class, f::execute);
		assertThrows(MapleException.class, f::evalhf);
		RTable r = (RTable) engine.evaluate("Array(1..3, 0..1)"), c = r.copy();
		// Array(1..3, 0..1) has 3 * 2 = 6 elements in 2 dimensions, dimension 2 starts at 0 and
		// dimension 1 ends at 3; the copy prints the same but is a separate dag.
		assertEquals("6 2 0 3 Array(1..3, 0..1)", r.numElements() + " " + r.dimensions() + " " + r.lowerBound(2) + " "
				+ r.upperBound(1) + " " + c);
		assertFalse(c.dagEquals(r));
		// Only dimensions 1 and 2 exist, so 3 must throw.
		assertThrows(MapleException.class, () -> r.lowerBound(3));
		assertThrows(MapleException.class, r::evalhf);
	}

	@Test
	public void sendsHelp() throws MapleException {
		Engine engine = start(null);
		HelpCallBacks help = new HelpCallBacksDefault() {
			public boolean writeAttrib(Object cdata, int attribCode) {
				out.append(attribCode);
				return attribCode == 4;
			}
		};
		engine.getHelp("proc", Engine.MAPLE_HELP_ALL, help, 0, null);
		engine.getHelp("proc", Engine.MAPLE_HELP_SEEALSO, help, 0, null);
		// Across both calls, attribute codes 2, 3, 4 and 5 arrive in that order; writeAttrib
		// returns true only for 4.
		assertEquals("2345", out.toString());
		assertThrows(MapleException.class, () -> engine.getHelp("none", Engine.MAPLE_HELP_ALL, help, 0, null));
	}

	@Test
	public void answersTheKernelsRequests() throws MapleException {
		Engine engine = start(answering);
		// readline() gets "line", callback(x) echoes "x", and stream(s, 1, 2) gets "s2".
		assertEquals("\"line\", \"x\", \"s2\"", engine.evaluate("readline(), callback(x), stream(s, 1, 2)").toString());
		engine.newNumeric(1).dispose();
		engine.evaluate("writeto(f), appendto(f), writeto(), status()");
		// writeto(f) adds "ffalse", appendto(f) adds "ftrue", writeto() passes a null name and
		// adds "nullfalse", and status() adds text starting with the byte counts.
		assertTrue(out.toString().startsWith("ffalseftruenullfalsebytes used=1024, alloc="));
		engine = start(null);
		// With default callbacks, writeto() with no file succeeds, while each request in the loop
		// fails as not implemented.
		engine.evaluate("writeto()");
		for (String request : new String[] { "readline()", "writeto(f)", "callback(x)", "stream(s)" }) {
			assertTrue(error(engine, request).endsWith("not implemented by the application"));
		}
	}
}
