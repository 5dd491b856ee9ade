package welredex.message.connector;

//
// Store for status requests.
//
public interface StatusStore extends DataStore {
    
    //
    // add a new status request to the repository.
    //
    public void add(StatusRequest message) 
        throws GatewayException;


    //
    // return an iterator over all the status messages currently in
    // in the store.
    //
    public StatusRequestIterator iterator()
        throws GatewayException;

    //
    // interface for iterating over all the status requests in a store.
    //
    public static interface StatusRequestIterator {
        //
        // get the next message.  throw an exception if the get operation
        // failes for some reason.  return null if there are no more messages
        // to return
        //
        public StatusRequest next()
            throws GatewayException;
    }
}
