/*
 * Collects shared string keys and integer codes. The keys name connections, panels, maps and
 * dialog titles. The codes number choices for variable handling, value assignment, XQuery
 * resources and result forms, tree nodes, and SQL statement kinds and forms. A set of AM_ string
 * keys closes the file.
 */
package com.uc4.be.util;

public class Constants {

	public static final String SERVICE_CLASSES_MAP_NAME = "serviceClassesMap";

	public static final String AGENT_CONNECTION_REF = "AGENT_CONNECTION_REF";
	public static final String CLIENT_CONNECTION_REF = "CLIENT_CONNECTION_REF";

	public static final String AGENT_PANEL_CONTEXT_NAME = "Agent";
	public static final String MODULE_PANEL_CONTEXT_NAME = "Module";

	public static final String CONNECTION_NAME="CONNECTION_NAME";
	public static final String CONNECTION_DATA="CONNECTION_DATA";

	public static final String COMPONENT_NAME="componentName";

	/**
	 * Codes are unique only within their group: 1 means create, constant assignment, file resource
	 * or single value, depending on which group the caller reads.
	 */
	public static final int VARIABLE_CREATE=1;
	public static final int VARIABLE_UPDATE=2;

	public static final int ASSIGN_BY_CONSTANT=1;
	public static final int ASSIGN_BY_VARIABLE=2;
	public static final int ASSIGN_BY_XQUERY=3;
	public static final int ASSIGN_BY_GROOVY=4;
	public static final int ASSIGN_BY_DEFAULT_CONSTRUCTOR=5;

	/**
	 * Not final and holding an absolute Windows-style default, so readers see whatever value was
	 * last assigned.
	 */
	public static String rootClassDirectory ="C:\\Documents and Settings\\devuser\\workspace\\z-BSF\\wsdlimpl";

	public static String DIALOG_TITLE = "DIALOG_TITLE";
	
	/**
	 * Unlike the groups above, these are not final: they can be reassigned at run time and are not
	 * compile-time constants, so they cannot serve as switch case labels.
	 */
	public static int XQUERY_RESOURCE_FILE = 1;
	public static int XQUERY_RESOURCE_VARIABLE = 2;

	public static int XQUERY_PROCESS_AS_SINGLE_VALUE = 1;
	public static int XQUERY_PROCESS_AS_STRING_ARRAY = 2;
	public static int XQUERY_PROCESS_AS_STREAM = 3;
	public static int XQUERY_PROCESS_AS_INT = 4;
	public static int XQUERY_PROCESS_AS_LONG = 5;
	public static int XQUERY_PROCESS_AS_SHORT = 6;
	public static int XQUERY_PROCESS_AS_BIGDECIMAL = 7;
	public static int XQUERY_PROCESS_AS_FLOAT = 8;
	public static int XQUERY_PROCESS_AS_DOUBLE = 9;


	/**
	 * Node codes run consecutively from 0 to 8, while the other numbered groups here start at 1.
	 */
	public static int NODE_EXTERNAL_CIT_SOLUTIONS = 0;
	public static int NODE_EXTERNAL_JAR_FILES = 1;
	public static int NODE_IMPORTS_NODE = 2;
	public static int NODE_WEB_SERVICES = 3;
	public static int NODE_THREADS = 4;
	public static int NODE_FIELDS = 5;
	public static int NODE_METHODS = 6;
	public static int NODE_GUI = 7;
	public static int NODE_RUN_TYPE_MODULES = 8;

	public static int SQL_UPDATE = 1;
	public static int SQL_DELETE = 2;
	public static int SQL_INSERT = 3;
	public static int SQL_QUERY = 4;

	public static int SQL_FORM_FREE_FORM = 1;
	public static int SQL_FORM_DOMAIN_OBJ = 2;
	public static int SQL_FORM_PROCEDURE = 3;

	/**
	 * Key strings drop the type suffix of the constant name, so AM_COPIES_NUMBER holds AM_COPIES
	 * and AM_START_DATE_DATE holds AM_START_DATE.
	 */
	public static String AM_REQUESTOR_STRING ="AM_REQUESTOR";
	public static String AM_PRINTER_STRING ="AM_PRINTER";
	public static String AM_COPIES_NUMBER ="AM_COPIES"; 
	public static String AM_QUEUE_STRING  ="AM_QUEUE";
	public static String AM_RESTART_ON_ABORT  ="AM_RESTART_ON_ABORT";
	public static String AM_START_DATE_DATE  ="AM_START_DATE";
	public static String AM_OUTPUT_FUNCTION_STRING   ="AM_OUTPUT_FUNCTION"; 
	public static String AM_PRIORITY_NUMBER    ="AM_PRIORITY";
	public static String AM_MAX_RUN_TIME_NUMBER    ="AM_MAX_RUN_TIME";
	public static String AM_DB_LOGIN_STRING = "AM_DB_LOGIN";
	public static String AM_AGENT_STRING    ="AM_AGENT";
	public static String AM_ABORT_QUEUE_STRING  ="AM_ABORT_QUEUE";
	public static String AM_LOAD_DEFAULTS_STRING="AM_LOAD_DEFAULTS";
	public static String AM_PRINT_OPTIONS_STRING="AM_PRINT_OPTION";
	public static String AM_PREDECESSORS_STRING="AM_PREDECESSORS";
	public static String AM_STATUS_NAME_STRING="AM_STATUS_NAME";
	public static String AM_DESCRIPTION_STRING="AM_DESCRIPTION";
	
}
