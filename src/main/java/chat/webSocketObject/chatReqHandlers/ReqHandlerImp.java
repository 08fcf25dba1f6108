package chat.webSocketObject.chatReqHandlers;

import chat.webSocketObject.AbstractWSConn;
import chat.webSocketObject.Request;
import chat.webSocketObject.Response;
import chat.webSocketObject.UnhandleResponse;

public abstract class ReqHandlerImp<REQ extends Request,RES extends Response> implements ReqHandler {
	
	private static final String rep="chatReqHandlers";
	private static final String sub="melnoVan";
	private static final String classSuffix="H";
	
	protected final Class<REQ> reqClass;
	
	public ReqHandlerImp(Class<REQ> reqClass){
		this.reqClass = reqClass;
	}
		
	@Override
	public final Response genResponse(final AbstractWSConn conn, final Request req) {
		// A request of another type gets an UnhandleResponse instead of a ClassCastException.
		if (reqClass.isInstance(req)){
		    return getResponse(conn, (REQ) req);
		}else{
			return UnhandleResponse.unHandle(req.toString());
		}	
	}
	
	protected abstract RES getResponse(AbstractWSConn conn, REQ req);
	
	/**
	 * Finds the handler by name: every "melnoVan" in the package becomes "chatReqHandlers" and "H"
	 * is appended. For example, melnoVan.HeartBeat maps to chatReqHandlers.HeartBeatH. A null
	 * input gives null, and a missing class throws ClassNotFoundException.
	 */
	public static final Class<? extends ReqHandler> getHandler(Class<? extends Request> req ) throws ClassNotFoundException {
		if(req==null)return null;
		String packageName=req.getPackage().getName().replace(sub, rep);
		String className= req.getSimpleName()+classSuffix;
		String fullName=packageName+"."+className;
		return (Class<ReqHandler>) Class.forName(fullName);
	}

}
