/*
 * Stand-in for the Crystal Reports runtime (RDC) library "MigratorVc" that
 * fendato.report.io.Migrator calls through its native methods. The real
 * library reads a .rpt file; this one reads a plain text description given
 * as the .rpt path and answers the same calls from it, cursors and all.
 *
 * Description format: one entry a line, nested by indentation; '#' starts a
 * comment line. "Key = value" gives the enclosing node an attribute (keys are
 * matched case-insensitively, a missing one reads as "", a missing line style
 * such as TopLineStyle as 0, no line); a line without '=' opens a node of
 * that kind. The file holds one "report" node with:
 *   attributes   PaperSize, margins, ReportTitle... (getReportAttr)
 *   table        attributes name, logOnServerName, location...; "field" children
 *   link         SourceTable, DestinationTable, JoinType; "source" and
 *                "destination" children naming a databaseFieldName
 *   runningtotal report running totals (Name, SummarizedField, SummaryType...)
 *   area         Kind (1 report header ... 8 report footer) and "section" children
 * A section holds objects: field, text, line, box, subreport, ole, graph,
 * crosstab, blob, map, olap (getNextReportObject returns 1 to 11 in that
 * order). A field holds one definition: database, formula, summary,
 * specialvar, groupname, parameter, runningtotal or sqlexpression
 * (getFieldDefinition returns 1 to 8). A graph holds "condition" and "summary"
 * nodes, a crosstab "row", "column" and "summary" nodes, a subreport "link"
 * nodes and its own "report" node; openSubreport switches every cursor to
 * that report until closeSubreport.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>

typedef struct Node {
   char *kind;
   int nattr, nkid;
   char **keys, **vals;
   struct Node **kids;
} Node;

typedef struct {
   Node *parent;
   const char *kind;
   int idx;
   Node *cur;
} Cursor;

typedef struct State {
   Node *report, *subobj, *table, *link, *area, *section, *object;
   Node *def[9];
   Cursor tables, fields, links, linkfields, areas, sections, objects;
   Cursor rtotals, summaries, conds, groups, sublinks;
   struct State *prev;
} State;

static const char *OBJECTS[] = { "", "field", "text", "line", "box", "subreport",
   "ole", "graph", "crosstab", "blob", "map", "olap", NULL };
static const char *DEFS[] = { "", "database", "formula", "summary", "specialvar",
   "groupname", "parameter", "runningtotal", "sqlexpression", NULL };

static Node *root;
static State *st;

static int indexOf(const char **names, const char *kind) {
   for(int i = 1; names[i]; i++) {
      if(kind && strcasecmp(names[i], kind) == 0) {
         return i;
      }
   }

   return 0;
}

static char *trim(char *s) {
   while(isspace((unsigned char) *s)) {
      s++;
   }

   char *e = s + strlen(s);
   while(e > s && isspace((unsigned char) e[-1])) {
      *--e = 0;
   }

   return s;
}

static Node *newNode(Node *parent, const char *kind) {
   Node *n = calloc(1, sizeof(Node));
   n->kind = strdup(kind);

   if(parent) {
      parent->kids = realloc(parent->kids, (parent->nkid + 1) * sizeof(Node *));
      parent->kids[parent->nkid++] = n;
   }

   return n;
}

static void freeNode(Node *n) {
   for(int i = 0; i < n->nattr; i++) {
      free(n->keys[i]);
      free(n->vals[i]);
   }

   for(int i = 0; i < n->nkid; i++) {
      freeNode(n->kids[i]);
   }

   free(n->keys);
   free(n->vals);
   free(n->kids);
   free(n->kind);
   free(n);
}

/* Parse a description into a tree under an unnamed root; NULL if unreadable. */
static Node *parse(const char *path) {
   FILE *f = fopen(path, "r");
   if(!f) {
      return NULL;
   }

   Node *top = newNode(NULL, "");
   Node *stack[64];
   int indent[64];
   int depth = 0;
   char line[4096];
   stack[0] = top;
   indent[0] = -1;

   while(fgets(line, sizeof(line), f)) {
      int ind = 0;
      while(line[ind] == ' ' || line[ind] == '\t') {
         ind++;
      }

      char *s = trim(line);
      if(*s == 0 || *s == '#') {
         continue;
      }

      while(depth > 0 && indent[depth] >= ind) {
         depth--;
      }

      Node *p = stack[depth];
      char *eq = strchr(s, '=');

      if(eq) {
         *eq = 0;
         p->keys = realloc(p->keys, (p->nattr + 1) * sizeof(char *));
         p->vals = realloc(p->vals, (p->nattr + 1) * sizeof(char *));
         p->keys[p->nattr] = strdup(trim(s));
         p->vals[p->nattr++] = strdup(trim(eq + 1));
      }
      else if(depth < 63) {
         stack[++depth] = newNode(p, s);
         indent[depth] = ind;
      }
   }

   fclose(f);
   return top;
}

static const char *attr(Node *n, const char *key) {
   for(int i = 0; n && i < n->nattr; i++) {
      if(strcasecmp(n->keys[i], key) == 0) {
         return n->vals[i];
      }
   }

   return "";
}

static Node *child(Node *n, const char *kind) {
   for(int i = 0; n && i < n->nkid; i++) {
      if(strcasecmp(n->kids[i]->kind, kind) == 0) {
         return n->kids[i];
      }
   }

   return NULL;
}

/* Start a cursor over the children of parent of one kind (NULL: all). */
static jlong start(Cursor *c, Node *parent, const char *kind) {
   c->parent = parent;
   c->kind = kind;
   c->idx = -1;
   c->cur = NULL;
   jlong count = 0;

   for(int i = 0; parent && i < parent->nkid; i++) {
      if(!kind || strcasecmp(parent->kids[i]->kind, kind) == 0) {
         count++;
      }
   }

   return count;
}

static jlong count(Cursor *c) {
   Cursor copy = *c;
   return start(&copy, c->parent, c->kind);
}

/* Move to the next child; NULL at the end. */
static Node *next(Cursor *c) {
   c->cur = NULL;

   while(c->parent && ++c->idx < c->parent->nkid) {
      Node *n = c->parent->kids[c->idx];

      if(!c->kind || strcasecmp(n->kind, c->kind) == 0) {
         return c->cur = n;
      }
   }

   return NULL;
}

static jstring str(JNIEnv *env, const char *s) {
   return (*env)->NewStringUTF(env, s ? s : "");
}

static jstring get(JNIEnv *env, Node *n, jstring name) {
   if(!name) {
      return str(env, "");
   }

   const char *key = (*env)->GetStringUTFChars(env, name, NULL);
   const char *v = attr(n, key);
   size_t len = strlen(key);

   /* A line style the description leaves out is 0, the runtime's "no line". */
   if(!*v && len >= 9 && strcasecmp(key + len - 9, "LineStyle") == 0) {
      v = "0";
   }

   jstring value = str(env, v);
   (*env)->ReleaseStringUTFChars(env, name, key);
   return value;
}

static void pushState(Node *report, Node *subobj) {
   State *s = calloc(1, sizeof(State));
   s->report = report;
   s->subobj = subobj;
   s->prev = st;
   st = s;
}

static void popState(void) {
   State *prev = st->prev;
   free(st);
   st = prev;
}

static void closeAll(void) {
   while(st) {
      popState();
   }

   if(root) {
      freeNode(root);
      root = NULL;
   }
}

#define M(name) JNICALL Java_fendato_report_io_Migrator_##name
#define ATTR(name, node) JNIEXPORT jstring M(name)(JNIEnv *env, jobject o, \
   jstring a) { return get(env, st ? (node) : NULL, a); }
#define NOW(name) JNIEXPORT jboolean M(name)(JNIEnv *env, jobject o) { \
   return st != NULL; }
/* Start a cursor over the children of one kind of a current node. */
#define LIST(name, cursor, parent, kind) JNIEXPORT jboolean M(name)(JNIEnv *env, \
   jobject o) { return st && start(&st->cursor, st->parent, kind) >= 0; }
#define COUNT(name, cursor) JNIEXPORT jlong M(name)(JNIEnv *env, jobject o) { \
   return st ? count(&st->cursor) : 0; }

JNIEXPORT jboolean M(openMainreport__Ljava_lang_String_2)(JNIEnv *env,
   jobject o, jstring path)
{
   closeAll();
   const char *p = (*env)->GetStringUTFChars(env, path, NULL);
   root = parse(p);
   (*env)->ReleaseStringUTFChars(env, path, p);
   Node *report = child(root, "report");

   if(!report) {
      closeAll();
      return JNI_FALSE;
   }

   pushState(report, NULL);
   return JNI_TRUE;
}

/* Back to the main report from any open subreport. */
JNIEXPORT void M(openMainreport__)(JNIEnv *env, jobject o) {
   while(st && st->prev) {
      popState();
   }
}

JNIEXPORT void M(closeMainreport)(JNIEnv *env, jobject o) {
   closeAll();
}

ATTR(getReportAttr, st->report)

/* Areas and sections. */
NOW(getAreas)

JNIEXPORT jlong M(getAreaCount)(JNIEnv *env, jobject o) {
   return st ? start(&st->areas, st->report, "area") : 0;
}

JNIEXPORT jlong M(getNextArea)(JNIEnv *env, jobject o) {
   st->area = next(&st->areas);
   return atol(attr(st->area, "Kind"));
}

ATTR(getAreaAttr, st->area)

NOW(getSections)

JNIEXPORT jlong M(getSectionCount)(JNIEnv *env, jobject o) {
   return st ? start(&st->sections, st->area, "section") : 0;
}

JNIEXPORT jboolean M(getNextSection)(JNIEnv *env, jobject o) {
   return (st->section = next(&st->sections)) != NULL;
}

ATTR(getSectionAttr, st->section)

/* Database tables, their fields and the links between them. */
NOW(getDatabase)

LIST(getDatabaseTables, tables, report, "table")

COUNT(getDatabaseTableCount, tables)

JNIEXPORT jboolean M(getNextDatabaseTable)(JNIEnv *env, jobject o) {
   return (st->table = next(&st->tables)) != NULL;
}

ATTR(getDatabaseTableAttr, st->table)

LIST(getDatabaseFieldDefinitions, fields, table, "field")

COUNT(getDatabaseFieldDefinitionCount, fields)

JNIEXPORT jboolean M(getNextDatabaseFieldDefinition)(JNIEnv *env, jobject o) {
   return (st->def[1] = next(&st->fields)) != NULL;
}

ATTR(getDatabaseFieldDefinitionAttr, st->def[1])

LIST(getTableLinks, links, report, "link")

COUNT(getTableLinkCount, links)

JNIEXPORT jboolean M(getNextTableLink)(JNIEnv *env, jobject o) {
   return (st->link = next(&st->links)) != NULL;
}

ATTR(getTableLinkAttr, st->link)

/* FieldKind "Source" or "Destination": the link's fields of that kind. */
JNIEXPORT jlong M(getTableLinkFields)(JNIEnv *env, jobject o, jstring kind) {
   const char *k = (*env)->GetStringUTFChars(env, kind, NULL);
   const char *name = strcasecmp(k, "Source") == 0 ? "source" : "destination";
   (*env)->ReleaseStringUTFChars(env, kind, k);
   return st ? start(&st->linkfields, st->link, name) : 0;
}

/* The link field also becomes the current database field definition. */
JNIEXPORT jstring M(getNextTableLinkField)(JNIEnv *env, jobject o) {
   st->def[1] = next(&st->linkfields);
   return str(env, attr(st->def[1], "DatabaseFieldName"));
}

/* Report objects of the current section. */
NOW(getReportObjects)

JNIEXPORT jlong M(getReportObjectCount)(JNIEnv *env, jobject o) {
   return st ? start(&st->objects, st->section, NULL) : 0;
}

JNIEXPORT jlong M(getNextReportObject)(JNIEnv *env, jobject o) {
   st->object = next(&st->objects);
   return st->object ? indexOf(OBJECTS, st->object->kind) : 0;
}

ATTR(getFieldObjectAttr, st->object)
ATTR(getTextObjectAttr, st->object)
ATTR(getLineObjectAttr, st->object)
ATTR(getBoxObjectAttr, st->object)
ATTR(getGraphObjectAttr, st->object)
ATTR(getCrossTabObjectAttr, st->object)
ATTR(getBlobFieldObjectAttr, st->object)
ATTR(getMapObjectAttr, st->object)
ATTR(getOleObjectAttr, st->object)
ATTR(getOlapGridObjectAttr, st->object)
ATTR(getSubreportObjectAttr, st->object)

/* The definition of the current field object; it becomes the current
 * definition of its kind. */
JNIEXPORT jlong M(getFieldDefinition)(JNIEnv *env, jobject o) {
   for(int i = 0; st->object && i < st->object->nkid; i++) {
      int kind = indexOf(DEFS, st->object->kids[i]->kind);

      if(kind > 0) {
         st->def[kind] = st->object->kids[i];
         return kind;
      }
   }

   return 0;
}

ATTR(getFormulaFieldDefinitionAttr, st->def[2])
ATTR(getSpecialVarFieldDefinitionAttr, st->def[4])
ATTR(getParameterFieldDefinitionAttr, st->def[6])
ATTR(getSQLExpressionFieldDefinitionAttr, st->def[8])

LIST(getRunningTotalFieldDefinitions, rtotals, report, "runningtotal")

COUNT(getRunningTotalFieldDefinitionCount, rtotals)

JNIEXPORT jboolean M(getNextRunningTotalFieldDefinition)(JNIEnv *env, jobject o) {
   return (st->def[7] = next(&st->rtotals)) != NULL;
}

ATTR(getRunningTotalFieldDefinitionAttr, st->def[7])

ATTR(getGroupNameFieldDefinitionAttr, st->def[5])

/* The summary cursor runs over a crosstab's or a graph's summaries,
 * whichever was asked for last. */
COUNT(getSummaryFieldDefinitionCount, summaries)

JNIEXPORT jboolean M(getNextSummaryFieldDefinition)(JNIEnv *env, jobject o) {
   return (st->def[3] = next(&st->summaries)) != NULL;
}

ATTR(getSummaryFieldDefinitionAttr, st->def[3])

/* Graphs. */
LIST(getGraphConditionFields, conds, object, "condition")

COUNT(getGraphConditionFieldCount, conds)

JNIEXPORT jlong M(getNextGraphConditionField)(JNIEnv *env, jobject o) {
   next(&st->conds);
   return st->conds.idx;
}

JNIEXPORT jstring M(getCurGraphConditionFieldName)(JNIEnv *env, jobject o) {
   return str(env, attr(st->conds.cur, "Name"));
}

LIST(getGraphSummaryFields, summaries, object, "summary")

COUNT(getGraphSummaryFieldCount, summaries)

JNIEXPORT jstring M(getNextGraphSummaryField)(JNIEnv *env, jobject o) {
   st->def[3] = next(&st->summaries);
   return str(env, attr(st->def[3], "Name"));
}

/* Crosstabs: GroupKind "Row" or "Column". */
JNIEXPORT jboolean M(getCrossTabGroups)(JNIEnv *env, jobject o, jstring kind) {
   const char *k = (*env)->GetStringUTFChars(env, kind, NULL);
   const char *name = strcasecmp(k, "Row") == 0 ? "row" : "column";
   (*env)->ReleaseStringUTFChars(env, kind, k);
   return st && start(&st->groups, st->object, name) >= 0;
}

COUNT(getCrossTabGroupCount, groups)

JNIEXPORT jboolean M(getNextCrossTabGroup)(JNIEnv *env, jobject o) {
   return next(&st->groups) != NULL;
}

ATTR(getCrossTabGroupAttr, st->groups.cur)

LIST(getCrossTabSummaryFields, summaries, object, "summary")

/* Subreports: the links of the current subreport object, or, inside an open
 * subreport, of the object that opened it. */
JNIEXPORT jboolean M(getSubreportLinks)(JNIEnv *env, jobject o) {
   if(!st) {
      return JNI_FALSE;
   }

   Node *sub = st->object && strcasecmp(st->object->kind, "subreport") == 0 ?
      st->object : st->subobj;
   return start(&st->sublinks, sub, "link") >= 0;
}

COUNT(getSubreportLinkCount, sublinks)

JNIEXPORT jboolean M(getNextSubreportLink)(JNIEnv *env, jobject o) {
   return next(&st->sublinks) != NULL;
}

ATTR(getSubreportLinkAttr, st->sublinks.cur)

JNIEXPORT void M(openSubreport)(JNIEnv *env, jobject o) {
   if(st && st->object) {
      pushState(child(st->object, "report"), st->object);
   }
}

JNIEXPORT void M(closeSubreport)(JNIEnv *env, jobject o) {
   if(st && st->prev) {
      popState();
   }
}
