/*
 * Builds Condition value objects that carry an operation id, three integer parameters (n, m, v), a
 * unit, a function id and a text content. createDefaultCondition fixes every numeric field and
 * stores the given text, while createCondition copies six integers and leaves content at its
 * empty-string default. isSpecialType tests an id against a fixed set of values.
 */
package com.quadetec.android.quadetec.data.equationscreener;

public class ConditionFactory {
	
	public static class Condition{
		private int opId;
		private int paramN;
		private int paramM;
		private int paramV;
		private int unit;
		private int funcId;
		/**
		 * Starts as the empty string rather than null, so createCondition results still return a
		 * non-null content.
		 */
		private String content = "";
		
		public void setOpId(int opId)
		{
			this.opId = opId;
		}
		
		public void setParamN(int paramN)
		{
			this.paramN = paramN;
		}
		
		public void setParamM(int paramM)
		{
			this.paramM = paramM;
		}
		
		public void setParamV(int paramV)
		{
			this.paramV = paramV;
		}
		
		public void setUnit(int unit)
		{
			this.unit = unit;
		}
		
		public void setFuncId(int funcId)
		{
			this.funcId = funcId;
		}
		
		public int getOpId() {
			return opId;
		}

		public int getParamN() {
			return paramN;
		}

		public int getParamM() {
			return paramM;
		}

		public int getParamV() {
			return paramV;
		}

		public int getUnit() {
			return unit;
		}

		public int getFuncId() {
			return funcId;
		}
		
		public String getContent() {
			return content;
		}
		
		public void setContent(String content) {
			this.content = content;
		}
	}
	
	public static Condition createDefaultCondition(String defaultValue)
	{
		Condition defaultCondition = new Condition();
		// The op id is fixed at 36 and every other numeric field is zero; only the content comes
		// from the caller.
		defaultCondition.setOpId(36);
		defaultCondition.setParamN(0);
		defaultCondition.setParamM(0);
		defaultCondition.setParamV(0);
		defaultCondition.setUnit(0);
		defaultCondition.setFuncId(0);
		defaultCondition.setContent(defaultValue);
		return defaultCondition;
	}
	
	public static Condition createCondition(
			int opId, int paramN, int paramM,
			 int paramV, int unit, int funcId )
	{
		Condition condition = new Condition();
		condition.setOpId(opId);
		condition.setParamN(paramN);
		condition.setParamM(paramM);
		condition.setParamV(paramV);
		condition.setUnit(unit);
		condition.setFuncId(funcId);
		
		return condition;
	}
	
	public static boolean isSpecialType(int TypeId)
	{
		// True for exactly three ids: 20, 21 and 116.
		return (TypeId == 20 || TypeId == 21 || TypeId == 116);
	}
}
