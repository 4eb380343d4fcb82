/*
 * cqjniproxy: a plain stand-in for the ClearQuest JNI library, which can't be had here. It is
 * not ClearQuest: it keeps a small in-memory store behind the native methods of
 * com.bravoria.clearquest.cqjni, so that the ClearQuest data set runs through them.
 *
 * CQSession.UserLogon(user, password, database, schema) loads the store from the text file that
 * database names; each line holds tab-separated fields:
 *   entity <name> <field>:<type> ...   an entity (record type); types as GetColumnType gives them:
 *                                      1 short string, 2 long string, 4 integer, 5 date/time,
 *                                      6 number
 *   row <value> ...                    a record of the entity above
 *   query <name> <entity> [<field> ...] a stored query or chart, with the fields it shows
 * Queries select the shown fields of an entity's records, filtered by a tree of AND (1) and
 * OR (2) nodes over the comparisons 1 EQ, 2 NEQ, 3 LT, 4 LTE, 5 GT, 6 GTE, 7 LIKE (contains),
 * 8 NOT LIKE, 9 BETWEEN, 10 NOT BETWEEN, 11 IS NULL, 12 IS NOT NULL, 13 IN, 14 NOT IN, and
 * sorted by the fields given a sort order (sort type 1 ascending, 2 descending). BuildSQLQuery
 * takes "SELECT <fields>|* FROM <entity>". A Java object's native state is found by its
 * CQJNIBaseObj.hashCode(), which is a unique id.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

typedef struct { char *name; int type; } Field;
typedef struct { char *name; int nfields; Field *fields; int nrows; char ***rows; } Entity;
typedef struct { char *name; char *entity; int nfields; char **fields; } StoredQuery;
typedef struct { int refs; int nentities; Entity *entities; int nqueries; StoredQuery *queries; } Store;

typedef struct Node {
    int isOperator, op;             /* AND/OR node, or a comparison of field with values */
    int field, nvalues; char **values;
    int nchildren; struct Node **children;
} Node;
typedef struct { int field, shown; long sortorder, sorttype; } QField;
typedef struct { int refs; Store *store; Entity *entity; int nfields; QField *fields; Node *root; } QueryDef;
typedef struct { int refs; QueryDef *qd; long maxrows; int ncols; int *cols; int nrows; int *rows; int cursor; } ResultSet;

enum { EMPTY, STORE, QUERYDEF, FIELDDEFS, FIELDDEF, FILTERNODE, RESULTSET };
typedef struct { int kind; void *p; int index; Node *node; } Slot;


static Slot *slots;
static int nslots;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *copyText(const char *s) { char *d = malloc(strlen(s) + 1); strcpy(d, s); return d; }
static void *grow(void *a, int n, size_t size) { return realloc(a, (n + 1) * size); }
/* Reference counts change under the lock, as a finalizer may release an object meanwhile. */
static void hold(int *refs) { pthread_mutex_lock(&lock); (*refs)++; pthread_mutex_unlock(&lock); }

static void freeNode(Node *n)
{
    int i;
    if (!n) return;
    for (i = 0; i < n->nvalues; i++) free(n->values[i]);
    for (i = 0; i < n->nchildren; i++) freeNode(n->children[i]);
    free(n->values); free(n->children); free(n);
}

static void releaseStore(Store *s)
{
    int i, j, k;
    if (--s->refs > 0) return;
    for (i = 0; i < s->nentities; i++) {
        Entity *e = &s->entities[i];
        for (j = 0; j < e->nrows; j++) {
            for (k = 0; k < e->nfields; k++) free(e->rows[j][k]);
            free(e->rows[j]);
        }
        for (k = 0; k < e->nfields; k++) free(e->fields[k].name);
        free(e->name); free(e->fields); free(e->rows);
    }
    for (i = 0; i < s->nqueries; i++) {
        for (k = 0; k < s->queries[i].nfields; k++) free(s->queries[i].fields[k]);
        free(s->queries[i].name); free(s->queries[i].entity); free(s->queries[i].fields);
    }
    free(s->entities); free(s->queries); free(s);
}

static void releaseQueryDef(QueryDef *q)
{
    if (--q->refs > 0) return;
    releaseStore(q->store);
    freeNode(q->root);
    free(q->fields); free(q);
}

static void releaseResultSet(ResultSet *r)
{
    if (--r->refs > 0) return;
    releaseQueryDef(r->qd);
    free(r->cols); free(r->rows); free(r);
}

static void retain(Slot *s)
{
    if (s->kind == STORE) ((Store *) s->p)->refs++;
    else if (s->kind == RESULTSET) ((ResultSet *) s->p)->refs++;
    else if (s->kind != EMPTY) ((QueryDef *) s->p)->refs++;
}

static void release(Slot *s)
{
    if (s->kind == STORE) releaseStore(s->p);
    else if (s->kind == RESULTSET) releaseResultSet(s->p);
    else if (s->kind != EMPTY) releaseQueryDef(s->p);
    s->kind = EMPTY;
}

/* ---- Java objects and their slots ---- */

static int idOf(JNIEnv *env, jobject obj)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, c, "hashCode", "()I"));
}

/* The slot of obj, copied out under the lock; kind EMPTY when it has none. */
static Slot getSlot(JNIEnv *env, jobject obj)
{
    Slot s = { EMPTY, NULL, 0, NULL };
    int id = idOf(env, obj);
    pthread_mutex_lock(&lock);
    if (id >= 0 && id < nslots) s = slots[id];
    pthread_mutex_unlock(&lock);
    return s;
}

/* Gives obj the state s (taking over one reference to it), releasing what it held. */
static void setSlot(JNIEnv *env, jobject obj, Slot s)
{
    int id = idOf(env, obj);
    pthread_mutex_lock(&lock);
    if (id >= nslots) {
        int n = id + 64;
        slots = realloc(slots, n * sizeof(Slot));
        memset(slots + nslots, 0, (n - nslots) * sizeof(Slot));
        nslots = n;
    }
    release(&slots[id]);
    slots[id] = s;
    pthread_mutex_unlock(&lock);
}

static void fail(JNIEnv *env, const char *message)
{
    jclass c = (*env)->FindClass(env, "com/bravoria/clearquest/cqjni/CQException");
    jobject e = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    fprintf(stderr, "cqjniproxy: %s\n", message);
    (*env)->Throw(env, (jthrowable) e);
}

static jobject newObject(JNIEnv *env, const char *name, Slot s)
{
    char cls[128];
    jclass c;
    jobject obj;
    snprintf(cls, sizeof cls, "com/bravoria/clearquest/cqjni/%s", name);
    c = (*env)->FindClass(env, cls);
    obj = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    setSlot(env, obj, s);
    return obj;
}

static Slot slotOf(int kind, void *p, int index, Node *node)
{
    Slot s; s.kind = kind; s.p = p; s.index = index; s.node = node;
    return s;
}

/* Every wrapper class: a fresh object has no state; a clone shares its state; detach frees it. */
#define LIFECYCLE(CLS) \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##CLS##__1jni_1initialize(JNIEnv *env, jobject self) \
{ setSlot(env, self, slotOf(EMPTY, NULL, 0, NULL)); } \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##CLS##__1jni_1clone(JNIEnv *env, jobject self, jobject copy) \
{ Slot s = getSlot(env, self); pthread_mutex_lock(&lock); retain(&s); pthread_mutex_unlock(&lock); setSlot(env, copy, s); } \
JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_##CLS##_realDetach(JNIEnv *env, jobject self) \
{ setSlot(env, self, slotOf(EMPTY, NULL, 0, NULL)); }

LIFECYCLE(CQClearQuest)
LIFECYCLE(CQSession)
LIFECYCLE(CQWorkSpaceMgr)
LIFECYCLE(CQQueryDef)
LIFECYCLE(CQQueryFieldDefs)
LIFECYCLE(CQQueryFieldDef)
LIFECYCLE(CQQueryFilterNode)
LIFECYCLE(CQResultSet)

/* ---- loading the store ---- */

static int split(char *line, char **parts, int max)
{
    int n = 0;
    char *p = line;
    while (n < max) {
        parts[n++] = p;
        p = strchr(p, '\t');
        if (!p) break;
        *p++ = '\0';
    }
    return n;
}

static Store *loadStore(const char *path)
{
    FILE *f = fopen(path, "r");
    char line[8192], *parts[256];
    Store *s;
    if (!f) return NULL;
    s = calloc(1, sizeof(Store));
    s->refs = 1;
    while (fgets(line, sizeof line, f)) {
        int n, i;
        line[strcspn(line, "\r\n")] = '\0';
        n = split(line, parts, 256);
        if (!strcmp(parts[0], "entity") && n >= 2) {
            Entity *e;
            s->entities = grow(s->entities, s->nentities, sizeof(Entity));
            e = &s->entities[s->nentities++];
            memset(e, 0, sizeof(Entity));
            e->name = copyText(parts[1]);
            e->nfields = n - 2;
            e->fields = calloc(e->nfields + 1, sizeof(Field));
            for (i = 0; i < e->nfields; i++) {
                char *colon = strrchr(parts[i + 2], ':');
                e->fields[i].type = colon ? atoi(colon + 1) : 1;
                if (colon) *colon = '\0';
                e->fields[i].name = copyText(parts[i + 2]);
            }
        } else if (!strcmp(parts[0], "row") && s->nentities > 0) {
            Entity *e = &s->entities[s->nentities - 1];
            e->rows = grow(e->rows, e->nrows, sizeof(char **));
            e->rows[e->nrows] = calloc(e->nfields + 1, sizeof(char *));
            for (i = 0; i < e->nfields; i++) e->rows[e->nrows][i] = copyText(i + 1 < n ? parts[i + 1] : "");
            e->nrows++;
        } else if (!strcmp(parts[0], "query") && n >= 3) {
            StoredQuery *q;
            s->queries = grow(s->queries, s->nqueries, sizeof(StoredQuery));
            q = &s->queries[s->nqueries++];
            q->name = copyText(parts[1]);
            q->entity = copyText(parts[2]);
            q->nfields = n - 3;
            q->fields = calloc(q->nfields + 1, sizeof(char *));
            for (i = 0; i < q->nfields; i++) q->fields[i] = copyText(parts[i + 3]);
        }
    }
    fclose(f);
    return s;
}

static Entity *findEntity(Store *s, const char *name)
{
    int i;
    for (i = 0; i < s->nentities; i++) if (!strcasecmp(s->entities[i].name, name)) return &s->entities[i];
    return NULL;
}

static int findField(Entity *e, const char *name)
{
    int i;
    for (i = 0; i < e->nfields; i++) if (!strcasecmp(e->fields[i].name, name)) return i;
    return -1;
}

static QueryDef *newQueryDef(Store *s, Entity *e)
{
    QueryDef *q = calloc(1, sizeof(QueryDef));
    q->refs = 1;
    q->store = s;
    hold(&s->refs);
    q->entity = e;
    return q;
}

/* The index in q->fields of entity field f, added (not shown, not sorted) when missing. */
static int queryField(QueryDef *q, int f)
{
    int i;
    for (i = 0; i < q->nfields; i++) if (q->fields[i].field == f) return i;
    q->fields = grow(q->fields, q->nfields, sizeof(QField));
    q->fields[q->nfields].field = f;
    q->fields[q->nfields].shown = 0;
    q->fields[q->nfields].sortorder = -1;
    q->fields[q->nfields].sorttype = 1;
    return q->nfields++;
}

static void show(QueryDef *q, int f)
{
    int i = queryField(q, f);
    q->fields[i].shown = 1;
}

/* ---- CQClearQuest, CQSession, CQWorkSpaceMgr ---- */

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQClearQuest_SessionLogoff(JNIEnv *env, jobject self, jobject session, jlong option)
{
    setSlot(env, session, slotOf(EMPTY, NULL, 0, NULL));
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_UserLogon(JNIEnv *env, jobject self, jstring user, jstring password, jstring database, jstring schema)
{
    const char *path;
    Store *s;
    if (!database) { fail(env, "no database"); return; }
    path = (*env)->GetStringUTFChars(env, database, NULL);
    s = loadStore(path);
    if (!s) {
        char message[512];
        snprintf(message, sizeof message, "cannot open database %s", path);
        (*env)->ReleaseStringUTFChars(env, database, path);
        fail(env, message);
        return;
    }
    (*env)->ReleaseStringUTFChars(env, database, path);
    setSlot(env, self, slotOf(STORE, s, 0, NULL));
}

static Store *sessionStore(JNIEnv *env, jobject self)
{
    Slot s = getSlot(env, self);
    if (s.kind != STORE) { fail(env, "not logged on"); return NULL; }
    return s.p;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_GetWorkSpace(JNIEnv *env, jobject self)
{
    Store *s = sessionStore(env, self);
    if (!s) return NULL;
    hold(&s->refs);
    return newObject(env, "CQWorkSpaceMgr", slotOf(STORE, s, 0, NULL));
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildQuery(JNIEnv *env, jobject self, jstring entityName)
{
    Store *s = sessionStore(env, self);
    const char *name;
    Entity *e;
    if (!s) return NULL;
    name = (*env)->GetStringUTFChars(env, entityName, NULL);
    e = findEntity(s, name);
    (*env)->ReleaseStringUTFChars(env, entityName, name);
    if (!e) { fail(env, "unknown entity"); return NULL; }
    return newObject(env, "CQQueryDef", slotOf(QUERYDEF, newQueryDef(s, e), 0, NULL));
}

static jobject storedQuery(JNIEnv *env, jobject self, jstring queryName)
{
    Slot slot = getSlot(env, self);
    Store *s = slot.p;
    const char *name = (*env)->GetStringUTFChars(env, queryName, NULL);
    QueryDef *q = NULL;
    int i, j;
    for (i = 0; s && i < s->nqueries && !q; i++) {
        Entity *e;
        if (strcmp(s->queries[i].name, name) || !(e = findEntity(s, s->queries[i].entity))) continue;
        q = newQueryDef(s, e);
        for (j = 0; j < s->queries[i].nfields; j++) {
            int f = findField(e, s->queries[i].fields[j]);
            if (f >= 0) show(q, f);
        }
    }
    (*env)->ReleaseStringUTFChars(env, queryName, name);
    if (!q) { fail(env, "unknown query"); return NULL; }
    return newObject(env, "CQQueryDef", slotOf(QUERYDEF, q, 0, NULL));
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQWorkSpaceMgr_GetQueryDef(JNIEnv *env, jobject self, jstring name)
{
    return storedQuery(env, self, name);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQWorkSpaceMgr_GetChartDef(JNIEnv *env, jobject self, jstring name)
{
    return storedQuery(env, self, name);
}

/* ---- CQQueryDef, its field definitions and filter nodes ---- */

static QueryDef *queryDefOf(JNIEnv *env, jobject self, Slot *slot)
{
    *slot = getSlot(env, self);
    if (slot->kind == EMPTY) { fail(env, "no query definition"); return NULL; }
    return slot->p;
}

static Node *newOperator(int op)
{
    Node *n = calloc(1, sizeof(Node));
    n->isOperator = 1;
    n->op = op;
    return n;
}

static void addChild(Node *parent, Node *child)
{
    parent->children = grow(parent->children, parent->nchildren, sizeof(Node *));
    parent->children[parent->nchildren++] = child;
}

static jobject topNode(JNIEnv *env, jobject self, jlong op)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    if (!q) return NULL;
    freeNode(q->root);
    q->root = newOperator((int) op);
    hold(&q->refs);
    return newObject(env, "CQQueryFilterNode", slotOf(FILTERNODE, q, 0, q->root));
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_BuildFilterOperator(JNIEnv *env, jobject self, jlong op)
{
    return topNode(env, self, op);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_CreateTopNode(JNIEnv *env, jobject self, jlong op)
{
    return topNode(env, self, op);
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetQueryFieldDefs(JNIEnv *env, jobject self)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    if (!q) return NULL;
    hold(&q->refs);
    return newObject(env, "CQQueryFieldDefs", slotOf(FIELDDEFS, q, 0, NULL));
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetPrimaryEntityDefName(JNIEnv *env, jobject self)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    return q ? (*env)->NewStringUTF(env, q->entity->name) : NULL;
}

static jobject fieldDef(JNIEnv *env, QueryDef *q, jstring fieldName, int create)
{
    const char *name = (*env)->GetStringUTFChars(env, fieldName, NULL);
    int f = findField(q->entity, name), i, index = -1;
    (*env)->ReleaseStringUTFChars(env, fieldName, name);
    if (f < 0) { fail(env, "unknown field"); return NULL; }
    for (i = 0; i < q->nfields; i++) if (q->fields[i].field == f) index = i;
    if (index < 0 && !create) return NULL;
    if (index < 0) index = queryField(q, f);
    hold(&q->refs);
    return newObject(env, "CQQueryFieldDef", slotOf(FIELDDEF, q, index, NULL));
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_BuildQueryFieldDef(JNIEnv *env, jobject self, jstring fieldName)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    return q ? fieldDef(env, q, fieldName, 1) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDefs_ItemByName(JNIEnv *env, jobject self, jstring fieldName)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    return q ? fieldDef(env, q, fieldName, 0) : NULL;
}

static QField *queryFieldOf(JNIEnv *env, jobject self)
{
    Slot slot = getSlot(env, self);
    if (slot.kind != FIELDDEF) { fail(env, "no field definition"); return NULL; }
    return &((QueryDef *) slot.p)->fields[slot.index];
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetIsShown(JNIEnv *env, jobject self, jboolean shown)
{
    QField *f = queryFieldOf(env, self);
    if (f) f->shown = shown ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetSortType(JNIEnv *env, jobject self, jlong type)
{
    QField *f = queryFieldOf(env, self);
    if (f) f->sorttype = type;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFieldDef_SetSortOrder(JNIEnv *env, jobject self, jlong order)
{
    QField *f = queryFieldOf(env, self);
    if (f) f->sortorder = order;
}

static Node *filterNodeOf(JNIEnv *env, jobject self, QueryDef **q)
{
    Slot slot = getSlot(env, self);
    if (slot.kind != FILTERNODE) { fail(env, "no filter node"); return NULL; }
    *q = slot.p;
    return slot.node;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFilterNode_BuildFilterOperator(JNIEnv *env, jobject self, jlong op)
{
    QueryDef *q;
    Node *parent = filterNodeOf(env, self, &q), *child;
    if (!parent) return NULL;
    child = newOperator((int) op);
    addChild(parent, child);
    hold(&q->refs);
    return newObject(env, "CQQueryFilterNode", slotOf(FILTERNODE, q, 0, child));
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryFilterNode_BuildFilter(JNIEnv *env, jobject self, jstring fieldName, jlong op, jobjectArray values)
{
    QueryDef *q;
    Node *parent = filterNodeOf(env, self, &q), *n;
    const char *name;
    int f, i;
    if (!parent) return;
    name = (*env)->GetStringUTFChars(env, fieldName, NULL);
    f = findField(q->entity, name);
    (*env)->ReleaseStringUTFChars(env, fieldName, name);
    if (f < 0) { fail(env, "unknown field"); return; }
    n = calloc(1, sizeof(Node));
    n->op = (int) op;
    n->field = f;
    n->nvalues = values ? (*env)->GetArrayLength(env, values) : 0;
    n->values = calloc(n->nvalues + 1, sizeof(char *));
    for (i = 0; i < n->nvalues; i++) {
        jstring v = (*env)->GetObjectArrayElement(env, values, i);
        const char *c = v ? (*env)->GetStringUTFChars(env, v, NULL) : "";
        n->values[i] = copyText(c);
        if (v) (*env)->ReleaseStringUTFChars(env, v, c);
    }
    addChild(parent, n);
}

/* ---- the query text ---- */

typedef struct { char *text; size_t length; } Buffer;

static void append(Buffer *b, const char *s)
{
    size_t n = strlen(s);
    b->text = realloc(b->text, b->length + n + 1);
    memcpy(b->text + b->length, s, n + 1);
    b->length += n;
}

static const char *operators[] = { "", "=", "<>", "<", "<=", ">", ">=", "like", "not like", "between",
    "not between", "is null", "is not null", "in", "not in" };

static void appendNode(Buffer *b, Entity *e, Node *n)
{
    int i;
    if (n->isOperator) {
        append(b, "(");
        for (i = 0; i < n->nchildren; i++) {
            if (i) append(b, n->op == 2 ? " or " : " and ");
            appendNode(b, e, n->children[i]);
        }
        append(b, ")");
        return;
    }
    append(b, e->fields[n->field].name);
    append(b, " ");
    append(b, n->op > 0 && n->op < 15 ? operators[n->op] : "?");
    for (i = 0; i < n->nvalues; i++) {
        append(b, i ? (n->op == 9 || n->op == 10 ? " and '" : ", '") : " '");
        append(b, n->values[i]);
        append(b, "'");
    }
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQQueryDef_GetSQL(JNIEnv *env, jobject self)
{
    Slot slot;
    QueryDef *q = queryDefOf(env, self, &slot);
    Buffer b = { NULL, 0 };
    int i, first = 1;
    long order;
    jstring result;
    if (!q) return NULL;
    append(&b, "select ");
    for (i = 0; i < q->nfields; i++) {
        if (!q->fields[i].shown) continue;
        if (!first) append(&b, ",");
        append(&b, q->entity->fields[q->fields[i].field].name);
        first = 0;
    }
    append(&b, " from ");
    append(&b, q->entity->name);
    if (q->root && q->root->nchildren) {
        append(&b, " where ");
        appendNode(&b, q->entity, q->root);
    }
    first = 1;
    for (order = 0; order <= q->nfields; order++)
        for (i = 0; i < q->nfields; i++)
            if (q->fields[i].sortorder == order) {
                append(&b, first ? " order by " : ",");
                append(&b, q->entity->fields[q->fields[i].field].name);
                append(&b, q->fields[i].sorttype == 2 ? " desc" : " asc");
                first = 0;
            }
    result = (*env)->NewStringUTF(env, b.text);
    free(b.text);
    return result;
}

/* ---- building and running result sets ---- */

static jobject newResultSet(JNIEnv *env, QueryDef *q)
{
    ResultSet *r = calloc(1, sizeof(ResultSet));
    r->refs = 1;
    r->qd = q;
    r->cursor = -1;
    return newObject(env, "CQResultSet", slotOf(RESULTSET, r, 0, NULL));
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildResultSet(JNIEnv *env, jobject self, jobject queryDef)
{
    Slot slot;
    QueryDef *q = queryDef ? queryDefOf(env, queryDef, &slot) : NULL;
    if (!q) { if (!queryDef) fail(env, "no query definition"); return NULL; }
    hold(&q->refs);
    return newResultSet(env, q);
}

static const char *skipSpace(const char *p) { while (isspace((unsigned char) *p)) p++; return p; }

/* Reads the next word or comma-separated name into word; returns the rest. */
static const char *nextWord(const char *p, char *word, size_t size)
{
    size_t n = 0;
    p = skipSpace(p);
    while (*p && !isspace((unsigned char) *p) && *p != ',' && n + 1 < size) word[n++] = *p++;
    word[n] = '\0';
    return p;
}

JNIEXPORT jobject JNICALL Java_com_bravoria_clearquest_cqjni_CQSession_BuildSQLQuery(JNIEnv *env, jobject self, jstring sql)
{
    Store *s = sessionStore(env, self);
    const char *text, *p, *from;
    char word[256], names[64][256];
    int nnames = 0, i;
    Entity *e;
    QueryDef *q;
    if (!s) return NULL;
    text = (*env)->GetStringUTFChars(env, sql, NULL);
    p = nextWord(text, word, sizeof word);
    from = NULL;
    if (!strcasecmp(word, "select")) {
        for (;;) {
            p = skipSpace(p);
            if (*p == ',') p++;
            p = nextWord(p, word, sizeof word);
            if (!*word || !strcasecmp(word, "from")) break;
            if (nnames < 64) strcpy(names[nnames++], word);
        }
        if (!strcasecmp(word, "from")) {
            p = nextWord(p, word, sizeof word);
            p = skipSpace(p);
            if (*p == ';') p = skipSpace(p + 1);
            from = *p ? NULL : word;
        }
    }
    e = from && nnames ? findEntity(s, from) : NULL;
    (*env)->ReleaseStringUTFChars(env, sql, text);
    if (!e) { fail(env, "cannot run the query: SELECT <fields> FROM <entity> is taken"); return NULL; }
    q = newQueryDef(s, e);
    for (i = 0; i < nnames; i++) {
        int f, j;
        if (!strcmp(names[i], "*")) {
            for (j = 0; j < e->nfields; j++) show(q, j);
            continue;
        }
        if ((f = findField(e, names[i])) < 0) { releaseQueryDef(q); fail(env, "unknown field"); return NULL; }
        show(q, f);
    }
    return newResultSet(env, q);
}

static ResultSet *resultSetOf(JNIEnv *env, jobject self)
{
    Slot slot = getSlot(env, self);
    if (slot.kind != RESULTSET) { fail(env, "no result set"); return NULL; }
    return slot.p;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_SetMaxResultSetRows(JNIEnv *env, jobject self, jlong maxRows)
{
    ResultSet *r = resultSetOf(env, self);
    if (r) r->maxrows = maxRows;
}

static int isNumeric(int type) { return type == 4 || type == 6; }

static int compare(int type, const char *a, const char *b)
{
    if (isNumeric(type) && *a && *b) {
        double x = atof(a), y = atof(b);
        return x < y ? -1 : x > y;
    }
    return strcmp(a, b);
}

static int matches(Entity *e, char **row, Node *n)
{
    int i, type;
    const char *v;
    if (n->isOperator) {
        for (i = 0; i < n->nchildren; i++) {
            int m = matches(e, row, n->children[i]);
            if (n->op == 2 && m) return 1;
            if (n->op != 2 && !m) return 0;
        }
        return n->op != 2 || n->nchildren == 0;
    }
    v = row[n->field];
    type = e->fields[n->field].type;
    switch (n->op) {
    case 11: return *v == '\0';
    case 12: return *v != '\0';
    }
    if (n->nvalues == 0) return 0;
    switch (n->op) {
    case 1: return compare(type, v, n->values[0]) == 0;
    case 2: return compare(type, v, n->values[0]) != 0;
    case 3: return compare(type, v, n->values[0]) < 0;
    case 4: return compare(type, v, n->values[0]) <= 0;
    case 5: return compare(type, v, n->values[0]) > 0;
    case 6: return compare(type, v, n->values[0]) >= 0;
    case 7: return strstr(v, n->values[0]) != NULL;
    case 8: return strstr(v, n->values[0]) == NULL;
    case 9:
    case 10:
        if (n->nvalues < 2) return 0;
        i = compare(type, v, n->values[0]) >= 0 && compare(type, v, n->values[1]) <= 0;
        return n->op == 9 ? i : !i;
    case 13:
    case 14:
        for (i = 0; i < n->nvalues; i++) if (compare(type, v, n->values[i]) == 0) break;
        return n->op == 13 ? i < n->nvalues : i == n->nvalues;
    }
    return 0;
}

static QueryDef *sorting;

static int compareRows(const void *x, const void *y)
{
    int a = *(const int *) x, b = *(const int *) y, i;
    long order;
    Entity *e = sorting->entity;
    for (order = 0; order <= sorting->nfields; order++)
        for (i = 0; i < sorting->nfields; i++) {
            QField *f = &sorting->fields[i];
            int c;
            if (f->sortorder != order) continue;
            c = compare(e->fields[f->field].type, e->rows[a][f->field], e->rows[b][f->field]);
            if (c) return f->sorttype == 2 ? -c : c;
        }
    return a - b;
}

JNIEXPORT void JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_Execute(JNIEnv *env, jobject self)
{
    ResultSet *r = resultSetOf(env, self);
    QueryDef *q;
    Entity *e;
    int i;
    if (!r) return;
    q = r->qd;
    e = q->entity;
    free(r->cols); free(r->rows);
    r->cols = calloc(q->nfields + 1, sizeof(int));
    r->ncols = 0;
    for (i = 0; i < q->nfields; i++) if (q->fields[i].shown) r->cols[r->ncols++] = q->fields[i].field;
    r->rows = calloc(e->nrows + 1, sizeof(int));
    r->nrows = 0;
    for (i = 0; i < e->nrows; i++) if (!q->root || matches(e, e->rows[i], q->root)) r->rows[r->nrows++] = i;
    pthread_mutex_lock(&lock);
    sorting = q;
    qsort(r->rows, r->nrows, sizeof(int), compareRows);
    pthread_mutex_unlock(&lock);
    if (r->maxrows > 0 && r->nrows > r->maxrows) r->nrows = (int) r->maxrows;
    r->cursor = -1;
}

JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetNumberOfColumns(JNIEnv *env, jobject self)
{
    ResultSet *r = resultSetOf(env, self);
    return r ? r->ncols : 0;
}

static int column(JNIEnv *env, ResultSet *r, jlong index)
{
    if (index < 1 || index > r->ncols) { fail(env, "column index out of range"); return -1; }
    return r->cols[index - 1];
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnLabel(JNIEnv *env, jobject self, jlong index)
{
    ResultSet *r = resultSetOf(env, self);
    int f = r ? column(env, r, index) : -1;
    return f < 0 ? NULL : (*env)->NewStringUTF(env, r->qd->entity->fields[f].name);
}

JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnType(JNIEnv *env, jobject self, jlong index)
{
    ResultSet *r = resultSetOf(env, self);
    int f = r ? column(env, r, index) : -1;
    return f < 0 ? 0 : r->qd->entity->fields[f].type;
}

/* 1 while there is a row, 2 once the rows have run out */
JNIEXPORT jlong JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_MoveNext(JNIEnv *env, jobject self)
{
    ResultSet *r = resultSetOf(env, self);
    if (!r) return 0;
    if (r->cursor < r->nrows) r->cursor++;
    return r->cursor < r->nrows ? 1 : 2;
}

JNIEXPORT jstring JNICALL Java_com_bravoria_clearquest_cqjni_CQResultSet_GetColumnValue(JNIEnv *env, jobject self, jlong index)
{
    ResultSet *r = resultSetOf(env, self);
    int f = r ? column(env, r, index) : -1;
    if (f < 0) return NULL;
    if (r->cursor < 0 || r->cursor >= r->nrows) { fail(env, "no current row"); return NULL; }
    return (*env)->NewStringUTF(env, r->qd->entity->rows[r->rows[r->cursor]][f]);
}
