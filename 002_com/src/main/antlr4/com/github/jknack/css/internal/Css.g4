/*
 * CSS 3 as the web app's style blocks use it: rule sets, @keyframes, @media, @page, @font-face,
 * @charset, @import and @namespace. Its rules are the ones CssListener.java names.
 */
grammar Css;

styleSheet
  : charSet? importDecl* namespace* (statement | media | page | fontFace)* EOF
  ;

statement
  : ruleSet       # selector
  | keyframesDecl # keyframes
  ;

charSet
  : CHARSET_SYM STRING ';'
  ;

importDecl
  : IMPORT_SYM (STRING | urlExpr) mediaQueryList ';'
  ;

namespace
  : NAMESPACE_SYM IDENT? (STRING | urlExpr) ';'
  ;

media
  : MEDIA_SYM mediaQueryList '{' mediaDecl* '}'
  ;

mediaDecl
  : ruleSet
  ;

mediaQueryList
  : (mediaQuery (',' mediaQuery)*)?
  ;

mediaQuery
  : (idExpr | mediaExpression)+
  ;

mediaExpression
  : '(' IDENT (':' expression)? ')'
  ;

page
  : PAGE_SYM IDENT? pseudoPage? pageDecl
  ;

pseudoPage
  : ':' IDENT
  ;

pageDecl
  : block
  ;

fontFace
  : FONT_FACE_SYM fontFaceDecl
  ;

fontFaceDecl
  : block
  ;

keyframesDecl
  : KEYFRAMES_SYM IDENT '{' keyframeblock* '}'
  ;

keyframeblock
  : (number | idExpr) (',' (number | idExpr))* block
  ;

ruleSet
  : selectorGroup block
  ;

selectorGroup
  : typeSelector (combinator? typeSelector)* (',' typeSelector (combinator? typeSelector)*)*
  ;

combinator
  : '>'
  | '+'
  | '~'
  ;

typeSelector
  : (identNamespaceTypeSelector | univesalNamespaceTypeSelector | nonamespaceTypeSelector | universalSelector)
    (idSelector | classSelector | attributeSelector | pseudoSelector | negation)*
  | (idSelector | classSelector | attributeSelector | pseudoSelector | negation)+
  ;

identNamespaceTypeSelector
  : IDENT '|' IDENT
  ;

univesalNamespaceTypeSelector
  : '*' '|' IDENT
  ;

nonamespaceTypeSelector
  : '|'? IDENT
  ;

universalSelector
  : identNamespaceUniversalSelector
  | universalNamepaceUniversalSelector
  | nonamespaceUniversalSelector
  ;

identNamespaceUniversalSelector
  : IDENT '|' '*'
  ;

universalNamepaceUniversalSelector
  : '*' '|' '*'
  ;

nonamespaceUniversalSelector
  : '|'? '*'
  ;

idSelector
  : HASH
  ;

classSelector
  : '.' IDENT
  ;

attributeSelector
  : '[' attribute ']'
  ;

attribute
  : IDENT (('=' | '~=' | '|=' | '^=' | '$=' | '*=') (IDENT | STRING))?
  ;

pseudoSelector
  : ':' ':'? (pseudo | functionalPseudo)
  ;

pseudo
  : IDENT
  ;

functionalPseudo
  : FUNCTION expression? ')'
  ;

negation
  : NOT notSelector ')'
  ;

notSelector
  : typeSelector
  ;

block
  : '{' ruleDecl* declaration? '}'
  ;

ruleDecl
  : declaration? ';'
  ;

declaration
  : IDENT ':' expression priority?
  ;

priority
  : IMPORTANT
  ;

expression
  : functionExpr ((',' | '/')? functionExpr)*
  ;

functionExpr
  : numberExpr
  | stringExpr
  | urlExpr
  | hexColorExpr
  | idExpr
  | function
  | attributeReference
  | calc
  ;

function
  : FUNCTION expression? ')'
  ;

numberExpr
  : number
  ;

number
  : NUMBER
  ;

stringExpr
  : STRING
  ;

urlExpr
  : URL
  ;

hexColorExpr
  : HASH
  ;

idExpr
  : IDENT
  ;

attributeReference
  : ATTR attributeReferenceDecl ')'
  ;

attributeReferenceDecl
  : IDENT IDENT? (',' functionExpr)?
  ;

calc
  : CALC sum ')'
  ;

sum
  : product (('+' | '-') product)*
  ;

product
  : calcExpr (('*' | '/') calcExpr)*
  ;

calcExpr
  : calcNumberDecl
  | calcDecl
  | calcSumDecl
  ;

calcNumberDecl
  : number
  ;

calcDecl
  : calc
  ;

calcSumDecl
  : '(' sum ')'
  ;

CHARSET_SYM : '@charset' ;
IMPORT_SYM : '@import' ;
NAMESPACE_SYM : '@namespace' ;
MEDIA_SYM : '@media' ;
PAGE_SYM : '@page' ;
FONT_FACE_SYM : '@font-face' ;
KEYFRAMES_SYM : '@' ('-' [a-zA-Z]+ '-')? 'keyframes' ;
IMPORTANT : '!' [ \t\r\n\f]* 'important' ;
URL : 'url(' [ \t\r\n\f]* (STRING_BODY | ~[)"' \t\r\n\f]*) [ \t\r\n\f]* ')' ;
CALC : 'calc(' ;
ATTR : 'attr(' ;
NOT : ':not(' ;
FUNCTION : NAME '(' ;
HASH : '#' [a-zA-Z0-9_\-\u0080-\uFFFE]+ ;
NUMBER : [+-]? ([0-9]+ ('.' [0-9]+)? | '.' [0-9]+) ('%' | [a-zA-Z]+)? ;
STRING : STRING_BODY ;
IDENT : NAME ;
COMMENT : '/*' .*? '*/' -> skip ;
CDO : '<!--' -> skip ;
CDC : '-->' -> skip ;
WS : [ \t\r\n\f]+ -> channel(HIDDEN) ;

fragment NAME : '-'? '-'? [a-zA-Z_\u0080-\uFFFE] [a-zA-Z0-9_\-\u0080-\uFFFE]* ;
fragment STRING_BODY : '"' (~["\\\r\n] | '\\' .)* '"' | '\'' (~['\\\r\n] | '\\' .)* '\'' ;
