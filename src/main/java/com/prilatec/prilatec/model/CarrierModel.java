/*
 * Plain holder for one carrier row, keeping id, name and baggage as strings, which CarrierDatabase
 * fills and reads.
 */
package com.prilatec.prilatec.model;

public class CarrierModel
{
    private String carrier_id;
    private String name;
    /**
     * Kept as text; CarrierDatabase sets "0" here when the carrier has no row.
     */
    private String baggage;
    
    public CarrierModel(String carrier_id, String name, String baggage)
    {
        this.carrier_id = carrier_id;
        this.name = name;
        this.baggage = baggage;
    }

    public String getCarrier_id ()
    {
        return carrier_id;
    }

    public void setCarrier_id (String carrier_id)
    {
        this.carrier_id = carrier_id;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getBaggage ()
    {
        return baggage;
    }

    public void setBaggage (String baggage)
    {
        this.baggage = baggage;
    }
}
