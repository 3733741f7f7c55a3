// Stand-in for the AlienDroid ORM's DatabaseCreated event: sent when the database file is created.
package com.alienlabz.activerecord.event;

public class DatabaseCreated {
}
