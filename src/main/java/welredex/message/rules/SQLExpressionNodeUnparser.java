/*
 * Converts rule expression trees into SQL text for the message table. Built-in identifiers become
 * columns or date expressions, and numeric columns are cast to char(32) text. Any other identifier
 * becomes a subquery that reads the message's own property value, else the global one. Each
 * top-level unparse resets the record of whether properties were referenced and which ones, and
 * callers read that record afterwards.
 */
package welredex.message.rules;

import welredex.message.repository.RepositoryConfigProperties;

import java.util.HashSet;
import java.util.Properties;

public class SQLExpressionNodeUnparser extends ExpressionNodeUnparser
		implements RepositoryConfigProperties {

	private String paramTableName;
	private String outerCorrName;
	private String globalTableName;

	private boolean referencesProps;
	private HashSet propRefs;
	private boolean castOperator;
	
	public SQLExpressionNodeUnparser(Properties p, String paramTableName,
			String outerCorrName, String globalTableName) {
		super();
		this.paramTableName = paramTableName;
		this.outerCorrName = outerCorrName;
		this.globalTableName = globalTableName;
		
		// Any value other than "cast", in any letter case, selects the convert( char(32), x ) form
		// instead.
		String cop = p.getProperty("welredex.qa.db.castOperator", "cast");
		
		if( cop == null || cop.equalsIgnoreCase("cast"))
		{
			castOperator = true;
		} else
		{
			castOperator = false;
		}

	}

	public String unparse(ExpressionNode node) {

		// Reset for each call; calling the identifier overload directly keeps the previous call's
		// set.
		referencesProps = false;
		propRefs = new HashSet();

		return super.unparse(node);
	}

	public void unparse(ExpressionNode.IdentifierNode n, StringBuffer buf) {

		if (n.value.equals("ias_Address")) {
			buf.append("destination");
		} else if (n.value.equals("ias_Originator")) {
			buf.append("originator");
		} else if (n.value.equals("ias_Status")) {
			buf.append("status");
		} else if (n.value.equals("ias_Uploaded")) {
			if(castOperator)
			{
				buf.append("cast( uploaded as char(32) )");
			} else
			{
				buf.append("convert( char(32), uploaded )");
			}
		} else if (n.value.equals("ias_StatusTime")) {
			buf.append("statustime");
		} else if (n.value.equals("ias_Expires")) {
			buf.append("expires");
		} else if (n.value.equals("ias_Priority")) {
			if(castOperator)
			{
				buf.append("cast( priority as char(32) )");
			} else
			{
				buf.append("convert( char(32), priority )");
			}
		} else if (n.value.equals("ias_Kind")) {
			if(castOperator)
			{
				buf.append("cast( kind as char(32) )");
			} else
			{
				buf.append("convert( char(32), kind )");
			}
		} else if (n.value.equals("ias_Content")) {
			buf.append("content");
		} else if (n.value.equals("ias_ContentSize")) {
			if( castOperator )
			{
				buf.append("cast( contentsize as char(32) )");
			} else
			{
				buf.append("convert( char(32), contentsize )");
			}
			
		} else if (n.value.equals("ias_CurrentTime")) {
			buf.append("current time");
		} else if (n.value.equals("ias_CurrentDate")) {
			buf.append("current date");
		} else if (n.value.equals("ias_CurrentDayOfWeek")) {
			buf.append("dayname( current date )");
		} else if (n.value.equals("ias_CurrentDayOfMonth")) {
			buf.append("datepart( day, current date )");
		} else if (n.value.equals("ias_CurrentMonth")) {
			buf.append("datepart( month, current date )");
		} else if (n.value.equals("ias_CurrentYear")) {
			buf.append("datepart( year, current date )");
		} else {
			
			// any other identifier is a message property, falling back to the global property
			referencesProps = true;
			propRefs.add(n.value);

			// For "color" with the table names RuleExecutionEngineImpl uses by default this yields
			// "case when exists(select * from ml_qa_repository_props t100 where
			// ml_qa_repository.msgid = t100.msgid and t100.name = 'color') then (select
			// t100.stringval ...) else (select t100.stringval from ml_qa_global_props t100 where
			// t100.name = 'color') end".
			buf.append("case when exists(select * from ");
			buf.append(paramTableName);
			buf.append(" t100 where ");
			buf.append(outerCorrName);
			buf.append(".msgid = t100.msgid and t100.name = '");
			appendLiteralText(buf, n.value);
			buf.append("') then ");

			buf.append("(select ");
			buf.append("t100.stringval");
			buf.append(" from ");
			buf.append(paramTableName);
			buf.append(" t100 where ");
			buf.append(outerCorrName);
			buf.append(".msgid = t100.msgid and t100.name = '");
			appendLiteralText(buf, n.value);
			buf.append("') else ");

			buf.append("(select ");
			buf.append("t100.stringval");
			buf.append(" from ");
			buf.append(globalTableName);
			buf.append(" t100 where t100.name = '");
			appendLiteralText(buf, n.value);
			buf.append("') end");

		}

	}

	/**
	 * Doubles each single quote so the name stays inside its SQL string literal; for example o'k
	 * becomes o''k.
	 */
	private static void appendLiteralText(StringBuffer buf, Object value) {
		String s = String.valueOf(value);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				buf.append('\'');
			}
			buf.append(c);
		}
	}

	public boolean containsPropertyReferences() {
		return referencesProps;
	}

	/**
	 * Returns the live set, which the next unparse replaces rather than clears.
	 */
	public HashSet getPropertyReferences() {
		return propRefs;
	}

}
