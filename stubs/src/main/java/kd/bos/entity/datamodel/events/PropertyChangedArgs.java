// Stand-in for the platform type kd.bos.entity.datamodel.events.PropertyChangedArgs (outside code, not in this repository).
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
}
