/* Stand-in for the computer-algebra kernel and its native library libjopenmaple, which can't be had
 * here: it evaluates a small language of its own in double, and is no full kernel. */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <setjmp.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define J(t, c, m, ...) JNIEXPORT t JNICALL Java_com_tallezo_openmaple_##c##_##m(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define T(...) E = e; NB = 0; K = F(o, "kernelID"); if (setjmp(jb)) return __VA_ARGS__;
#define EN(...) T(__VA_ARGS__) if (Z[K]) err(-1, "kernel stopped");
#define AL(...) T(__VA_ARGS__) if (!(D = F(o, "dag"))) err(-1, "disposed"); V *a = v + D;
#define AN(t, c, m, x, ...) J(t, c, m, ##__VA_ARGS__) { AL(0) return x; }
#define EV(t, m, x, ...) J(t, Engine, m, ##__VA_ARGS__) { EN(0) return x; }
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define DG (isdigit(*P) || (*P == '.' && isdigit(P[1])))
#define eq(n, w) !strcmp(n, w)
#define js(s) (*E)->NewStringUTF(E, s)
#define cs(j) (char *) (*E)->GetStringUTFChars(E, j, 0)

enum { NUM, NAM, STR, LST, SEQ, TAB, PRC, RTB, SET, UNV, STP };
static const char *cls[] = { "Numeric", "Name", "MString", "List", "Expseq", "Table", "Procedure", "RTable" };
typedef struct { int k, n, live, loc; long kern; double d; char *s, *b; int *c; } V;
static V v[1 << 16];
static struct { long k; char *n; int d; } A[1 << 12];
static int nv, NA, NB, bn[64], bv[64], D;
static jobject CB[256], CD[256];
static char Z[256];
static long K, NK;
static JNIEnv *E;
static jmp_buf jb;
static const char *B, *P;
static int e(int l);

static char *fmt(const char *f, ...) {
	char *s;
	va_list a;
	va_start(a, f);
	vasprintf(&s, f, a);
	va_end(a);
	return s;
}

static jlong F(jobject o, const char *n) {
	return (*E)->GetLongField(E, o, (*E)->GetFieldID(E, (*E)->GetObjectClass(E, o), n, "J"));
}

/* Calls a Java method; if it threw, the native returns at once through the setjmp point. */
static jvalue call(jobject o, const char *m, const char *g, ...) {
	jvalue r = { 0 };
	va_list a;
	va_start(a, g);
	jmethodID id = (*E)->GetMethodID(E, (*E)->GetObjectClass(E, o), m, g);
	char t = strchr(g, ')')[1];
	if (t == 'V')
		(*E)->CallVoidMethodV(E, o, id, a);
	else if (t == 'Z')
		r.z = (*E)->CallBooleanMethodV(E, o, id, a);
	else
		r.l = (*E)->CallObjectMethodV(E, o, id, a);
	va_end(a);
	if ((*E)->ExceptionCheck(E))
		longjmp(jb, 1);
	return r;
}

static void err(long off, const char *m) {
	call(CB[K], "errorCallBack", "(" O "I" S ")V", CD[K], (int) off, js(m));
	longjmp(jb, 1);
}

static int mk(int k, char *s, int *c, int n) {
	v[++nv] = (V) { k, n, 0, 0, K, 0, s, 0, memcpy(malloc(n * 4 + 1), c, n * 4) };
	return nv;
}

static int mkc(int k, int *c, int n, const char *l, const char *r) {
	char *s = strdup(l);
	for (int i = 0; i < n; i++)
		s = fmt("%s%s%s", s, i ? ", " : "", c[i] ? v[c[i]].s : "NULL");
	return mk(k, n || *l ? fmt("%s%s", s, r) : "NULL", c, n);
}

static int num(double d) {
	int r = mk(NUM, fmt(d == floor(d) && fabs(d) < 1e15 ? "%.0f" : "%.10g", d), 0, 0);
	v[r].d = d;
	return r;
}

static int mstr(jstring j) {
	return mk(STR, fmt("\"%s\"", cs(j)), 0, 0);
}

static double val(int d) {
	if (v[d].k != NUM)
		err(-1, fmt("%s is not a number", v[d].s));
	return v[d].d;
}

static jobject obj(int d) {
	jclass c = (*E)->FindClass(E, fmt("com/tallezo/openmaple/%s", v[d].k < SET ? cls[v[d].k] : "Algebraic"));
	return (*E)->NewObject(E, c, (*E)->GetMethodID(E, c, "<init>", "(JJ)V"), (jlong) d, (jlong) v[d].kern);
}

static int look(const char *n) {
	for (int i = NB; i--;)
		if (eq(v[bn[i]].s, n))
			return bv[i];
	for (int i = NA; i--;)
		if (A[i].k == K && eq(A[i].n, n))
			return A[i].d;
	return 0;
}

static int ev(int d) {
	V *a = v + d;
	int r = a->k == UNV ? *a->c : a->k == NAM && !a->loc ? look(a->s) : 0;
	return r ? r : d;
}

static void ws(void) {
	while (isspace(*P))
		P++;
}

static int is(const char *t) {
	ws();
	int n = strlen(t);
	return strncmp(P, t, n) ? 0 : (P += n, 1);
}

static void syn(void) {
	err(P - B, "syntax error");
}

static void need(const char *t) {
	if (!is(t))
		syn();
}

static int op(const char *o) {
	ws();
	return *P && strchr(o, *P) ? *P++ : 0;
}

static char *id(void) {
	ws();
	const char *s = P;
	if (isalpha(*P) || *P == '_')
		while (isalnum(*P) || *P == '_')
			P++;
	return P > s ? strndup(s, P - s) : 0;
}

static int args(int *c) {
	int n = 0;
	do
		c[n++] = e(0);
	while (is(","));
	return n;
}

static int seq(void) {
	int c[64], n = args(c);
	return n == 1 ? *c : mkc(SEQ, c, n, "", "");
}

/* A call: Array(l..u, ...) or a request to the application. */
static int fn(char *f) {
	int c[64], n = 0;
	if (eq(f, "Array")) {
		char *s = "Array(";
		do {
			c[n++] = val(e(0));
			need("..");
			c[n++] = val(e(0));
			s = fmt("%s%s%d..%d", s, n > 2 ? ", " : "", c[n - 2], c[n - 1]);
		} while (is(","));
		need(")");
		return mk(RTB, fmt("%s)", s), c, n);
	}
	if (!is(")")) {
		n = args(c);
		need(")");
	}
	jobject cb = CB[K], cd = CD[K];
	jstring a0 = n ? js(v[*c].s) : 0;
	if (eq(f, "readline"))
		return mstr(call(cb, "readLineCallBack", "(" O "Z)" S, cd, 0).l);
	if (eq(f, "callback"))
		return mstr(call(cb, "callBackCallBack", "(" O S ")" S, cd, a0).l);
	if (eq(f, "stream")) {
		jobjectArray r = (*E)->NewObjectArray(E, n - 1, (*E)->FindClass(E, "java/lang/String"), 0);
		for (int i = 1; i < n; i++)
			(*E)->SetObjectArrayElement(E, r, i - 1, js(v[c[i]].s));
		return mstr(call(cb, "streamCallBack", "(" O S "[" S ")" S, cd, a0, r).l);
	}
	if (eq(f, "writeto") || eq(f, "appendto"))
		call(cb, "redirectCallBack", "(" O S "Z)Z", cd, a0, *f == 'a');
	else if (eq(f, "status")) {
		int l = 0;
		for (int i = 1; i <= nv; i++)
			l += v[i].live > 0 && v[i].kern == K;
		call(cb, "statusCallBack", "(" O "JJD)V", cd, (jlong) l, (jlong) nv, (double) clock() / CLOCKS_PER_SEC);
	} else
		err(-1, fmt("unknown function %s", f));
	return mkc(SEQ, c, 0, "", "");
}

static int prim(void) {
	ws();
	const char *s = P;
	char *n;
	int c[64], k = 0;
	if (DG) {
		while (DG)
			P++;
		return num(strtod(s, 0));
	}
	if (is("(")) {
		k = seq();
		need(")");
		return k;
	}
	if (is("{")) {
		if (!is("}")) {
			k = args(c);
			need("}");
		}
		return mkc(SET, c, k, "{", "}");
	}
	if (!(n = id()))
		syn();
	if (eq(n, "NULL"))
		return mkc(SEQ, c, 0, "", "");
	if (eq(n, "quit"))
		return mk(STP, n, 0, 0);
	if (eq(n, "proc")) {
		need("(");
		if (!is(")")) {
			do {
				if (!(n = id()))
					syn();
				c[k++] = mk(NAM, n, 0, 0);
			} while (is(","));
			need(")");
		}
		ws();
		s = P;
		if (!(P = strstr(s, "end proc")))
			P = s + strlen(s), syn();
		n = strndup(s, P - s);
		P += 8;
		k = mkc(PRC, c, k, "proc(", ") ");
		v[k].s = fmt("%s%send proc", v[k].s, n);
		v[k].b = n;
		return k;
	}
	if (is("("))
		return fn(n);
	return (k = look(n)) ? k : mk(NAM, n, 0, 0);
}

static int un(void) {
	if (op("-"))
		return num(-val(un()));
	int a = prim(), b;
	if (!op("^"))
		return a;
	b = un();
	return num(pow(val(a), val(b)));
}

/* Level 0 adds and subtracts, level 1 multiplies and divides. */
static int e(int l) {
	int a = l ? un() : e(1), b, o;
	while ((o = op(l ? "*/" : "+-"))) {
		b = l ? un() : e(1);
		double x = val(a), y = val(b);
		a = num(o == '+' ? x + y : o == '-' ? x - y : o == '*' ? x * y : x / y);
	}
	return a;
}

/* One statement, `name := expr` or an expression; one ending in ';' is displayed. */
static int stmt(const char *s) {
	B = P = s;
	char *n = id();
	if (!n || !is(":=")) {
		P = B;
		n = 0;
	}
	int d = seq(), show = is(";");
	if (n)
		A[NA].k = K, A[NA].n = n, A[NA++].d = d;
	if (!show)
		is(":");
	ws();
	if (*P)
		syn();
	if (show)
		call(CB[K], "textCallBack", "(" O "I" S ")V", CD[K], 0, js(v[d].s));
	return d;
}

static int run(int p, int *x, int n) {
	for (NB = 0; NB < n && NB < v[p].n; NB++)
		bn[NB] = v[p].c[NB], bv[NB] = x[NB];
	return stmt(v[p].b);
}

J(jlong, Engine, getKernel, jobjectArray argv, jobject cbs, jobject cd, jobject eh) {
	CB[++NK] = (*e)->NewGlobalRef(e, cbs);
	CD[NK] = (*e)->NewGlobalRef(e, cd);
	return NK;
}

J(jobject, Engine, evaluate, jstring cmd) {
	EN(0)
	if (call(CB[K], "queryInterrupt", "(" O ")Z", CD[K]).z)
		err(-1, "interrupted");
	return obj(stmt(cs(cmd)));
}

J(void, Engine, restart) {
	EN()
	for (int i = 0; i < NA; i++)
		if (A[i].k == K)
			A[i].k = 0;
}

J(void, Engine, stop) {
	EN()
	Z[K] = 1;
}

static const char *help[] = { "proc(x, ...) expr end proc\n", "Makes a procedure.\n",
	"proc(x) x^2 end proc\n", "Procedure\n" };

J(void, Engine, getHelp, jstring topic, jint g, jobject h, jint flume, jobject cd) {
	EN()
	if (!eq(cs(topic), "proc") || g < 1 || g > 5)
		err(-1, "no such help page");
	for (int i = g == 1 ? 2 : g; i <= (g == 1 ? 5 : g); i++) {
		if (call(h, "writeAttrib", "(" O "I)Z", cd, i).z)
			return;
		for (const char *s = help[i - 2]; *s; s++)
			if (call(h, "writeChar", "(" O "I)Z", cd, (int) *s).z)
				return;
	}
}

EV(jobject, newTable, obj(mkc(TAB, 0, 0, "table([", "])")))
EV(jobject, newExpseq, obj(mkc(SEQ, calloc(n + 1, 4), n, "", "")), jint n)
EV(jobject, newList, obj(mkc(LST, calloc(n + 1, 4), n, "[", "]")), jint n)

J(jobject, Engine, newName, jstring n, jboolean global) {
	EN(0)
	int d = mk(NAM, cs(n), 0, 0);
	v[d].loc = !global;
	return obj(d);
}

EV(jobject, newNumeric__J, obj(num(x)), jlong x)
EV(jobject, newNumeric__D, obj(num(x)), jdouble x)
EV(jobject, newMString, obj(mstr(s)), jstring s)

J(void, Algebraic, addToLiveAlgebStore) {
	E = e;
	v[F(o, "dag")].live++;
}

J(void, Algebraic, removeFromLiveAlgebStore) {
	E = e;
	v[F(o, "dag")].live--;
}

AN(jstring, Algebraic, toString, js(a->s))
AN(jobject, Algebraic, eval, obj(ev(D)))
AN(jobject, Algebraic, uneval, obj(mk(UNV, fmt("'%s'", a->s), &D, 1)))
AN(jdouble, Algebraic, evalhf, val(a->k == NAM ? ev(D) : D))

J(jobject, Algebraic, unique) {
	AL(0)
	int r = 1;
	while (v[r].k != a->k || v[r].kern != K || strcmp(v[r].s, a->s))
		r++;
	return obj(r);
}

AN(jboolean, Algebraic, isNULL, a->k == SEQ && !a->n)
AN(jboolean, Algebraic, isSet, a->k == SET)
AN(jboolean, Algebraic, isStop, a->k == STP)

J(jobject, Procedure, execute__Lcom_tallezo_openmaple_Expseq_2, jobject x) {
	AL(0)
	int d = x ? F(x, "dag") : 0;
	return obj(run(D, v[d].c, v[d].n));
}

J(jobject, Procedure, execute___3Lcom_tallezo_openmaple_Algebraic_2, jobjectArray x) {
	AL(0)
	int n = (*e)->GetArrayLength(e, x), c[64];
	for (int i = 0; i < n; i++)
		c[i] = F((*e)->GetObjectArrayElement(e, x, i), "dag");
	return obj(run(D, c, n));
}

J(jdouble, Procedure, executehf, jdoubleArray x) {
	AL(0)
	int n = x ? (*e)->GetArrayLength(e, x) : 0, c[64];
	double d[64];
	if (n)
		(*e)->GetDoubleArrayRegion(e, x, 0, n, d);
	for (int i = 0; i < n; i++)
		c[i] = num(d[i]);
	return val(run(D, c, n));
}

AN(jobject, RTable, copy, obj(mk(RTB, a->s, a->c, a->n)))

J(jint, RTable, numElements) {
	AL(0)
	int r = 1;
	for (int i = 0; i < a->n; i += 2)
		r *= a->c[i + 1] - a->c[i] + 1;
	return r;
}

AN(jint, RTable, dimensions, a->n / 2)

static int bound(int w, int u) {
	if (w < 1 || w > v[D].n / 2)
		err(-1, fmt("no dimension %d", w));
	return v[D].c[2 * w - 2 + u];
}

AN(jint, RTable, lowerBound, bound(w, 0), jint w)
AN(jint, RTable, upperBound, bound(w, 1), jint w)
