package fendato.uql.schema;

import fendato.uql.XNode;

/**
 * UserVariable is a variable whose value the user enters. It has a type,
 * a value node holding the entered (or default) value, and may offer a
 * list of choices.
 */
public class UserVariable extends XVariable {
   /**
    * Create a string variable with no name.
    */
   public UserVariable() {
      // This creates a variable with a null name.
      this(null);
   }

   /**
    * Create a string variable.
    * @param name the variable name.
    */
   public UserVariable(String name) {
      setName(name);
   }

   /**
    * Set the name shown to the user.
    */
   public void setAlias(String alias) {
      this.alias = alias;
   }

   /**
    * Get the type of the variable.
    */
   public XTypeNode getTypeNode() {
      return type;
   }

   /**
    * Set the type of the variable.
    * @param type an XTypeNode.
    */
   public void setTypeNode(Object type) {
      // An argument that is not an XTypeNode throws ClassCastException.
      this.type = (XTypeNode) type;
   }

   /**
    * Get the node holding the variable's value.
    */
   public XNode getValueNode() {
      return value;
   }

   /**
    * Set the node holding the variable's value.
    */
   public void setValueNode(XValueNode value) {
      this.value = value;
   }

   /**
    * Check whether the user is asked for the value.
    */
   public boolean isPrompt() {
      return prompt;
   }

   /**
    * Get the name of the query that gives the choices of the value.
    * @return the query name, or null if the variable has no choice query.
    */
   public String getChoiceQuery() {
      return choiceQuery;
   }

   /**
    * Set the choices shown to the user.
    */
   public void setChoices(Object[] choices) {
      this.choices = choices;
   }

   /**
    * Set the values of the choices, in the order of the choices.
    */
   public void setValues(Object[] values) {
      // values[i] is the value of choices[i].
      this.values = values;
   }

   private String alias;
   /**
    * The default type is string, so a variable with no type set holds strings.
    */
   private XTypeNode type = new StringType();
   private XValueNode value;
   private boolean prompt = true;
   private String choiceQuery;
   private Object[] choices;
   private Object[] values;
}
