grammar Sql;

// SQL for querying MongoDB collections. The completion engine (SqlCompleter) refers to token and
// rule numbers of this grammar, so the order of the lexer and parser rules must be kept.

options { caseInsensitive = true; }

parseScript : statementList EOF ;
statementList : SCOL* (statement (SCOL+ statement)* SCOL*)? ;
statement : selectStatement | insertStatement | updateStatement | deleteStatement ;
selectStatement
    : selectClause fromClause? whereClause? groupByClause? havingClause? orderByClause?
      (limitClause offsetClause? | offsetClause fetchClause? | fetchClause)?
    ;
selectClause : K_SELECT topClause? setQuantifier? selectList ;
setQuantifier : K_DISTINCT | K_ALL ;
selectList : selectItem (COMMA selectItem)* ;
fromClause : K_FROM tableSource joinClause* ;
joinClause : joinType? K_JOIN tableSource joinConstraint? ;
joinType : K_INNER | K_LEFT K_OUTER? | K_RIGHT K_OUTER? | K_FULL K_OUTER? | K_CROSS ;
joinConstraint : K_ON expression ;
whereClause : K_WHERE expression ;
groupByClause : K_GROUP K_BY groupingList ;
havingClause : K_HAVING expression ;
orderByClause : K_ORDER K_BY orderingList ;
sortDirection : K_ASC | K_DESC ;
limitClause : K_LIMIT limitValue (COMMA limitValue)? ;
offsetClause : K_OFFSET limitValue (K_ROW | K_ROWS)? ;
limitValue : NUMERIC_LITERAL ;
insertStatement : K_INSERT K_INTO collectionReference insertColumns? valuesClause ;
insertColumns : OPEN_PAR columnName (COMMA columnName)* CLOSE_PAR ;
valuesClause : K_VALUES valueRow (COMMA valueRow)* ;
valueRow : OPEN_PAR expression (COMMA expression)* CLOSE_PAR ;
updateStatement : K_UPDATE collectionReference setClause whereClause? ;
setClause : K_SET assignmentList ;
assignment : columnName EQ expression ;
deleteStatement : K_DELETE K_FROM collectionReference whereClause? ;
orExpression : andExpression (K_OR andExpression)* ;
andExpression : notExpression (K_AND notExpression)* ;
notExpression : K_NOT notExpression | predicate ;
predicate
    : additiveExpression
      (comparisonPredicate | inPredicate | likePredicate | regexpPredicate | betweenPredicate | isNullPredicate)?
    ;
comparisonOperator : EQ | EQ2 | NOT_EQ1 | NOT_EQ2 | LT | LT_EQ | GT | GT_EQ ;
inPredicate : K_NOT? K_IN OPEN_PAR inList CLOSE_PAR ;
inList : expression (COMMA expression)* ;
likePredicate : K_NOT? K_LIKE additiveExpression escapeClause? ;
escapeClause : K_ESCAPE stringLiteral ;
betweenPredicate : K_NOT? K_BETWEEN additiveExpression K_AND additiveExpression ;
isNullPredicate : K_IS K_NOT? K_NULL ;
additiveExpression : multiplicativeExpression (additiveOperator multiplicativeExpression)* ;
additiveOperator : PLUS | MINUS | PIPE2 ;
multiplicativeExpression : unaryExpression (multiplicativeOperator unaryExpression)* ;
multiplicativeOperator : STAR | DIV | MOD ;
unaryExpression : unaryOperator unaryExpression | primaryExpression ;
unaryOperator : MINUS | PLUS ;
primaryExpression
    : literal | functionCall | caseExpression | castExpression | parenthesizedExpression | fieldReference
    ;
parenthesizedExpression : OPEN_PAR expression CLOSE_PAR ;
caseExpression : K_CASE whenClause+ elseClause? K_END ;
whenClause : K_WHEN expression K_THEN expression ;
literal
    : stringLiteral | numericLiteral | booleanLiteral | nullLiteral | dateLiteral | timestampLiteral | objectIdLiteral
    ;
elseClause : K_ELSE expression ;
castExpression : K_CAST OPEN_PAR expression K_AS typeName CLOSE_PAR ;
typeName : name ;
stringLiteral : STRING_LITERAL ;
numericLiteral : NUMERIC_LITERAL ;
booleanLiteral : K_TRUE | K_FALSE ;
nullLiteral : K_NULL ;
dateLiteral : K_DATE stringLiteral ;
objectIdLiteral : K_OBJECTID OPEN_PAR stringLiteral CLOSE_PAR ;
timestampLiteral : K_TIMESTAMP stringLiteral ;
collectionName : name ;
databaseName : name ;
columnName : name ;
functionCall
    : aggregateFunction | countFunction | functionName OPEN_PAR functionArguments? CLOSE_PAR
    ;
functionName : name ;
aggregateFunction : aggregateName OPEN_PAR setQuantifier? argument CLOSE_PAR ;
aggregateName : K_SUM | K_AVG | K_MIN | K_MAX ;
countFunction : K_COUNT OPEN_PAR countArgument CLOSE_PAR ;
countArgument : STAR | setQuantifier? argument ;
functionArguments : argument (COMMA argument)* ;
argument : expression ;
fieldReference : qualifier DOT fieldPath | fieldPath ;
fieldPath : pathSegment (DOT pathSegment)* ;
pathSegment : name ;
starItem : STAR ;
qualifiedStar : qualifier DOT STAR ;
columnAlias : name ;
tableAlias : name ;
name : identifier | keyword ;
identifier : IDENTIFIER ;
expression : orExpression ;
selectItem : starItem | qualifiedStar | expression selectAlias? ;
selectAlias : K_AS? columnAlias ;
tableSource : collectionReference (K_AS? tableAlias)? ;
collectionReference : (databaseName DOT)? collectionName ;
orderingTerm : expression sortDirection? nullsOrdering? ;
nullsOrdering : K_NULLS (K_FIRST | K_LAST) ;
topClause : K_TOP limitValue ;
fetchClause : K_FETCH (K_FIRST | K_NEXT) limitValue? (K_ROW | K_ROWS) K_ONLY ;
regexpPredicate : K_NOT? (K_REGEXP | K_RLIKE) additiveExpression ;
comparisonPredicate : comparisonOperator additiveExpression ;
groupingList : groupingItem (COMMA groupingItem)* ;
groupingItem : expression ;
orderingList : orderingTerm (COMMA orderingTerm)* ;
assignmentList : assignment (COMMA assignment)* ;
qualifier : name ;
keyword
    : K_ABORT
    | K_ACTION
    | K_ADD
    | K_AFTER
    | K_ALTER
    | K_ANALYZE
    | K_ANY
    | K_ATTACH
    | K_AVG
    | K_BEFORE
    | K_BEGIN
    | K_CASCADE
    | K_CAST
    | K_CHECK
    | K_COLLATE
    | K_COLUMN
    | K_COMMIT
    | K_CONFLICT
    | K_CONSTRAINT
    | K_COUNT
    | K_CREATE
    | K_CURRENT_DATE
    | K_CURRENT_TIME
    | K_CURRENT_TIMESTAMP
    | K_DATABASE
    | K_DATE
    | K_DEFAULT
    | K_DEFERRED
    | K_DETACH
    | K_DROP
    | K_EACH
    | K_EXISTS
    | K_EXPLAIN
    | K_FETCH
    | K_FIRST
    | K_FOR
    | K_FOREIGN
    | K_GLOB
    | K_IF
    | K_IGNORE
    | K_INDEX
    | K_KEY
    | K_LAST
    | K_MATCH
    | K_MAX
    | K_MIN
    | K_NATURAL
    | K_NEXT
    | K_NO
    | K_NULLS
    | K_OBJECTID
    | K_OF
    | K_ONLY
    | K_PRAGMA
    | K_PRIMARY
    | K_REFERENCES
    | K_RENAME
    | K_REPLACE
    | K_RESTRICT
    | K_ROLLBACK
    | K_ROW
    | K_ROWS
    | K_SAVEPOINT
    | K_SUM
    | K_TABLE
    | K_TEMP
    | K_TIMESTAMP
    | K_TO
    | K_TOP
    | K_TRANSACTION
    | K_TRIGGER
    | K_UNIQUE
    | K_USING
    | K_VIEW
    | K_WITH
    ;

SCOL : ';' ;
DOT : '.' ;
OPEN_PAR : '(' ;
CLOSE_PAR : ')' ;
COMMA : ',' ;
STAR : '*' ;
PLUS : '+' ;
MINUS : '-' ;
DIV : '/' ;
MOD : '%' ;
PIPE2 : '||' ;
LT : '<' ;
LT_EQ : '<=' ;
GT : '>' ;
GT_EQ : '>=' ;
EQ : '=' ;
EQ2 : '==' ;
NOT_EQ1 : '!=' ;
NOT_EQ2 : '<>' ;
NUMERIC_LITERAL : DIGIT+ ('.' DIGIT*)? (E [-+]? DIGIT+)? | '.' DIGIT+ (E [-+]? DIGIT+)? ;
STRING_LITERAL : '\'' ('\'\'' | ~'\'')* '\'' ;
SINGLE_LINE_COMMENT : '--' ~[\r\n]* -> channel(HIDDEN) ;
MULTILINE_COMMENT : '/*' .*? '*/' -> channel(HIDDEN) ;
SPACES : [ \t\r\n\u000B\u000C]+ -> channel(HIDDEN) ;
K_ABORT : A B O R T ;
K_ACTION : A C T I O N ;
K_ADD : A D D ;
K_AFTER : A F T E R ;
K_ALL : A L L ;
K_ALTER : A L T E R ;
K_ANALYZE : A N A L Y Z E ;
K_ANY : A N Y ;
K_ATTACH : A T T A C H ;
K_AND : A N D ;
K_AS : A S ;
K_ASC : A S C ;
K_AVG : A V G ;
K_BEFORE : B E F O R E ;
K_BEGIN : B E G I N ;
K_CASCADE : C A S C A D E ;
K_BETWEEN : B E T W E E N ;
K_BY : B Y ;
K_CASE : C A S E ;
K_CAST : C A S T ;
K_CHECK : C H E C K ;
K_COLLATE : C O L L A T E ;
K_COLUMN : C O L U M N ;
K_COMMIT : C O M M I T ;
K_CONFLICT : C O N F L I C T ;
K_CONSTRAINT : C O N S T R A I N T ;
K_COUNT : C O U N T ;
K_CREATE : C R E A T E ;
K_DESC : D E S C ;
K_CROSS : C R O S S ;
K_CURRENT_DATE : C U R R E N T '_' D A T E ;
K_CURRENT_TIME : C U R R E N T '_' T I M E ;
K_CURRENT_TIMESTAMP : C U R R E N T '_' T I M E S T A M P ;
K_DATABASE : D A T A B A S E ;
K_DATE : D A T E ;
K_DEFAULT : D E F A U L T ;
K_DEFERRED : D E F E R R E D ;
K_DISTINCT : D I S T I N C T ;
K_DELETE : D E L E T E ;
K_FROM : F R O M ;
K_DETACH : D E T A C H ;
K_DROP : D R O P ;
K_EACH : E A C H ;
K_ELSE : E L S E ;
K_END : E N D ;
K_ESCAPE : E S C A P E ;
K_EXCEPT : E X C E P T ;
K_EXISTS : E X I S T S ;
K_EXPLAIN : E X P L A I N ;
K_FALSE : F A L S E ;
K_FETCH : F E T C H ;
K_FIRST : F I R S T ;
K_GROUP : G R O U P ;
K_FOR : F O R ;
K_FOREIGN : F O R E I G N ;
K_HAVING : H A V I N G ;
K_IN : I N ;
K_FULL : F U L L ;
K_GLOB : G L O B ;
K_IF : I F ;
K_INNER : I N N E R ;
K_IGNORE : I G N O R E ;
K_INDEX : I N D E X ;
K_INSERT : I N S E R T ;
K_IS : I S ;
K_INTERSECT : I N T E R S E C T ;
K_INTO : I N T O ;
K_KEY : K E Y ;
K_LAST : L A S T ;
K_MATCH : M A T C H ;
K_MAX : M A X ;
K_JOIN : J O I N ;
K_MIN : M I N ;
K_LEFT : L E F T ;
K_LIKE : L I K E ;
K_LIMIT : L I M I T ;
K_NATURAL : N A T U R A L ;
K_NEXT : N E X T ;
K_NO : N O ;
K_NOT : N O T ;
K_NULLS : N U L L S ;
K_OBJECTID : O B J E C T I D ;
K_OF : O F ;
K_NULL : N U L L ;
K_OFFSET : O F F S E T ;
K_ON : O N ;
K_OR : O R ;
K_ONLY : O N L Y ;
K_OUTER : O U T E R ;
K_PRAGMA : P R A G M A ;
K_PRIMARY : P R I M A R Y ;
K_REFERENCES : R E F E R E N C E S ;
K_REGEXP : R E G E X P ;
K_RENAME : R E N A M E ;
K_REPLACE : R E P L A C E ;
K_RESTRICT : R E S T R I C T ;
K_RIGHT : R I G H T ;
K_RLIKE : R L I K E ;
K_ROLLBACK : R O L L B A C K ;
K_ROW : R O W ;
K_ROWS : R O W S ;
K_SAVEPOINT : S A V E P O I N T ;
K_SELECT : S E L E C T ;
K_SET : S E T ;
K_SUM : S U M ;
K_ORDER : O R D E R ;
K_TABLE : T A B L E ;
K_TEMP : T E M P ;
K_THEN : T H E N ;
K_TIMESTAMP : T I M E S T A M P ;
K_TO : T O ;
K_TOP : T O P ;
K_TRANSACTION : T R A N S A C T I O N ;
K_TRIGGER : T R I G G E R ;
K_TRUE : T R U E ;
K_UNION : U N I O N ;
K_UNIQUE : U N I Q U E ;
K_UPDATE : U P D A T E ;
K_USING : U S I N G ;
K_VALUES : V A L U E S ;
K_VIEW : V I E W ;
K_WHEN : W H E N ;
K_WITH : W I T H ;
K_WHERE : W H E R E ;
IDENTIFIER : [a-z_] [a-z_0-9$]* | '[' ~']'+ ']' | '`' ('``' | ~'`')+ '`' | '"' ('""' | ~'"')+ '"' ;
UNEXPECTED_CHAR : . ;
fragment DIGIT : [0-9] ;
fragment A : 'a' ;
fragment B : 'b' ;
fragment C : 'c' ;
fragment D : 'd' ;
fragment E : 'e' ;
fragment F : 'f' ;
fragment G : 'g' ;
fragment H : 'h' ;
fragment I : 'i' ;
fragment J : 'j' ;
fragment K : 'k' ;
fragment L : 'l' ;
fragment M : 'm' ;
fragment N : 'n' ;
fragment O : 'o' ;
fragment P : 'p' ;
fragment Q : 'q' ;
fragment R : 'r' ;
fragment S : 's' ;
fragment T : 't' ;
fragment U : 'u' ;
fragment V : 'v' ;
fragment W : 'w' ;
fragment X : 'x' ;
fragment Y : 'y' ;
fragment Z : 'z' ;
