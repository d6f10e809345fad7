/*
 * A script component that takes its name from its node and refuses construction when the parent's
 * kind is not an allowed parent. On accept it walks each child node's attached component with the
 * same visitor.
 */
package EvneVel;

import java.util.Enumeration;

public class ApiComponent implements Component {

	private Node node ;
	private String name = null ;
	
	static final ComponentName DEFAULT_NAME = new ComponentName(
			"default",
			"rsb:default",
			"api:default",
			"arc:default");

	public ApiComponent(Node node ) throws ComponentException{
		this.node = node;

		this.name = DEFAULT_NAME.resolve( node );
		
		ComponentValidator.validateParent( node.getParent() );

		boolean allowed = ComponentRules.instance.isAllowedChild( node.getParent().getKind() );
		if ( !allowed ){
			throw new ComponentException(getName(), getName() + " cannot be a child of " + node.getParent().getName() + "." , node);
		}
		
	}

	@Override
	public void accept( ComponentVisitor visitor ) throws ScriptException{
		visitor.setLocation ( node.location ) ;
		visitor.enter( this ) ;

		try{
			// visit the child components
			for(  Enumeration e = node.getChildren().elements();e.hasMoreElements();){
				// Child nodes whose userData is null carry no component and are skipped.
				Component child = (Component)((Node)e.nextElement()).userData;
				if ( child != null ) child.accept( visitor );
			}
		}catch( ScriptException exc ){
			// The visitor is told about the failure before it is rethrown, and the finally block
			// still pairs this enter with a leave.
			visitor.error( this, exc);
			throw exc;
		}finally{
			visitor.leave( this );
		}


	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}



}
