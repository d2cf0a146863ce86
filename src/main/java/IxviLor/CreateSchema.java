/*
 * Holds the SQL text for every object of a Cloudscape tours schema and runs or prints it in a set
 * order. The constructor fills paired Hashtables, one with statements and one with progress
 * messages, each keyed by Integer 1 through that group's count constant. The public create methods
 * send one group at a time over a JDBC Connection, mostly through executeStatements, and print
 * each message once its statement succeeds. Groups depend on one another: tables use class
 * aliases, indexes and views use tables, and triggers use both class and method aliases, so
 * callers must keep that order. createSQLScript prints the same statements as a
 * semicolon-terminated script instead of running them.
 */
package IxviLor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/** 
 * The CreateSchema class is responsible for creating the database schema.
 * NOTE: Each createXXX method below is passed the connection and returns
 * a flag indicating whether the method executed successfully.
 */

public class CreateSchema {

	/**
	 * Holds the Statement that createStoredPreparedStatements or createTriggers opens. Each call
	 * replaces it and closes it after its loop, so it only has meaning while one of those calls is
	 * running.
	 */
	private Statement s;

	/**
	 * Each database object kind uses a pair of Hashtables sharing Integer keys 1..N: one maps to
	 * the SQL text, the other to the message printed after that text runs. Lookups with new
	 * Integer(i) find the stored entries because Integer compares by value.
	 */
	private Hashtable classAliases;
	private Hashtable classAliasComments;
	private Hashtable tables;
	private Hashtable tableComments;
	private Hashtable indexes;
	private Hashtable indexComments;
	private Hashtable views;
	private Hashtable viewComments;
	private Hashtable otherAliases;
	private Hashtable otherAliasComments;

	/**
	 * Stored prepared statements: named queries compiled inside the database, most with sample
	 * parameters in a USING VALUES clause.
	 */
	private Hashtable storedPreparedStatements;
	private Hashtable spsComments;

	/**
	 * Trigger definitions, run by createTriggers only after the tables and the aliases they call
	 * exist.
	 */
	private Hashtable triggers;
	private Hashtable triggerComments;

	/**
	 * Statements that change database settings rather than create objects, run by
	 * createDatabaseClasspath.
	 */
	private Hashtable logic;
	private Hashtable logicComments;
	
	/**
	 * Each count must equal the number of keys stored for its group, because every loop reads keys
	 * 1 through the count and nothing else. The constructor stores 18, 15, 6, 2, 6, 13, 4 and 1
	 * entries, in this order.
	 */
	public static int CLASSALIASCOUNT = 18;
	public static int TABLECOUNT = 15;
	public static int INDEXCOUNT = 6;
	public static int VIEWCOUNT = 2;
	public static int OTHERALIASCOUNT = 6;
	public static int SPSSTATEMENTCOUNT = 13;
	public static int TRIGGERCOUNT = 4;
	public static int LOGICCOUNT = 1;
	
	// Returned by createSQLScript
	
	private boolean insertableAsSQL = true;
	
	/**
	 * CreateSchema constructor initializes data structures for DBOs.
	 */
	public  CreateSchema(){
		
		// The constructor only builds and stores strings. Nothing touches a database until one of
		// the create methods is called with a Connection.
		classAliases = new Hashtable();
		classAliasComments = new Hashtable();
	
		tables = new Hashtable();
		tableComments = new Hashtable();
	
		indexes = new Hashtable();
		indexComments = new Hashtable();
	
		views = new Hashtable();
		viewComments = new Hashtable();
	
		otherAliases = new Hashtable();
		otherAliasComments = new Hashtable();
	
		storedPreparedStatements = new Hashtable();
		spsComments = new Hashtable();

		triggers = new Hashtable();
		triggerComments = new Hashtable();

		logic = new Hashtable();
		logicComments = new Hashtable();

		//Create statements for tables and memorize them.
		
		tables.put(new Integer(1), "CREATE TABLE Countries " +
									"(country varchar(26) CONSTRAINT COUNTRIES_UNIQUE_NAMES UNIQUE, " +
									"country_ISO_code char(2) CONSTRAINT COUNTRIES_PK PRIMARY KEY, " +
									"region varchar(26) " +
									"CONSTRAINT Countries_UC " +
									"CHECK (country_ISO_code.equals(country_ISO_code.toUpperCase())))"
									);
	
		// Countries has key 1 so it exists before Cities (2) and maps (15), whose foreign keys
		// reference it. Its Countries_UC check calls Java String methods on the code, so 'US'
		// passes and 'us' is rejected.
		tableComments.put(new Integer(1), "Created table Countries");
	
		// The SERIALIZE(City) column needs the City class alias, so createClassAliases must run
		// before createTables. The trailing PROPERTIES and SET LOCKING clauses apply only to this
		// table.
		tables.put(new Integer(2), "CREATE TABLE Cities " +
					   "(city_id int CONSTRAINT CITIES_PK PRIMARY KEY, " +
					   "city SERIALIZE(City), " +
					   "country_ISO_code CHAR(2) CONSTRAINT countries_fk " +
						"REFERENCES Countries)" + 
					   "PROPERTIES cloudscape.storage.pageSize=8192, " +
					   "cloudscape.storage.pageReservedSpace=10 " +
					   "SET LOCKING = TABLE");
		tableComments.put(new Integer(2), "Created table Cities");					   
					   
		// The checks read static fields through the Tour, Hotel and Calendar class aliases. A
		// high_season_begin or high_season_end left unset defaults to Hotel->NOHIGHSEASON, which
		// lies inside its own BETWEEN range and so passes the check.
		tables.put(new Integer(3), "CREATE TABLE hotels " + 
					   "(hotel_id int CONSTRAINT hotels_PK PRIMARY KEY, "  +
					   " hotel_name VARCHAR(40) NOT NULL, " +
					   "city_id int NOT NULL CONSTRAINT cities_fk " +
					   "REFERENCES Cities, " +
					   "tour_level SMALLINT CONSTRAINT level_check " +
					   "CHECK (tour_level IN " +
					   "  (Tour->ECONOMYTOURLEVEL, Tour->STANDARDTOURLEVEL, " +
					   "   Tour->FIRSTCLASSTOURLEVEL)), " +
					   "normal_rate DECIMAL(6,2) NOT NULL, " +
					   "high_season_rate DECIMAL(6,2) NOT NULL, " +
					   "number_rooms_in_block INT NOT NULL, " +
					   "high_season_begin SMALLINT " +
					   "DEFAULT Hotel->NOHIGHSEASON " +
					   "   CONSTRAINT begin_check " +
					   "   CHECK " +
					   "   (high_season_begin BETWEEN Hotel->NOHIGHSEASON AND " +
					   "   Calendar->DECEMBER), " +
					   "high_season_end SMALLINT " +
					   "DEFAULT Hotel->NOHIGHSEASON " +
					   "   CONSTRAINT end_check " +
					   "   CHECK " +
					   "   (high_season_end BETWEEN Hotel->NOHIGHSEASON AND " +
					   "   Calendar->DECEMBER))");
		tableComments.put(new Integer(3), "Created table Hotels");
	
		// The composite key allows one row per hotel per booking_date, and rooms_taken starts at
		// 0. Because hotels_fk points at Hotels, trigger HotelsCascadingDelete1 clears these rows
		// before hotels are deleted.
		tables.put(new Integer(4), "CREATE TABLE HotelAvailability " + 
					   "(hotel_id INT CONSTRAINT hotels_fk REFERENCES Hotels, " +
					   "booking_date DATE, " +
					   " rooms_taken INT DEFAULT 0," +
					   
					   "CONSTRAINT HOTELAVAILABILITY_PK PRIMARY KEY (hotel_id, booking_date))");
		tableComments.put(new Integer(4), "Created table HotelAvailability");
	
		// person_id is filled by AUTOINCREMENT when an insert leaves it out. The person itself is
		// stored as a serialized Person object.
		tables.put(new Integer(5), "CREATE TABLE People " +
					   "(person_id INT DEFAULT AUTOINCREMENT CONSTRAINT PEOPLE_PK PRIMARY KEY, " + 
					   " person SERIALIZE(Person))");
		tableComments.put(new Integer(5), "Created table People");
	
		// people_check ties the totals together: with 2 kids and 3 adults, number_people must be
		// 5, and 6 is rejected. spending_check rejects any row whose running_total exceeds its
		// budget.
		tables.put(new Integer(6), "CREATE TABLE Groups" +
					   "(group_id INT DEFAULT AUTOINCREMENT CONSTRAINT Groups_PK PRIMARY KEY, " +
					   "number_kids INT, " +
					   "number_adults INT, " +
					   "number_people INT " +
					   "CONSTRAINT people_check CHECK(number_people=number_kids+number_adults), " +
					   "main_person INT, " +
					   "number_rooms INT, " +
					   "city_id INT, " +
					   "address VARCHAR(100), " +
					   "phone VARCHAR(15), " +
					   "tour_level SMALLINT CONSTRAINT level_check2 " +
					   "CHECK (tour_level IN " +
					   "(Tour->ECONOMYTOURLEVEL, Tour->STANDARDTOURLEVEL, " +
					   "Tour->FIRSTCLASSTOURLEVEL)), " +
					   "budget DECIMAL(11,2), " +
					   "running_total DECIMAL(11,2) CONSTRAINT spending_check " +
					   "CHECK (running_total <= budget))");
	
		tableComments.put(new Integer(6), "Created table Groups");
	
		// The key (hotel_id, group_id, arrival) lets one group book the same hotel again only with
		// a different arrival date. Index HotelDates2 covers arrival.
		tables.put(new Integer(7), "CREATE TABLE HotelBookings " +
					   "(hotel_id INT CONSTRAINT hotel_foreign_key2 REFERENCES Hotels, " +
					   " group_id INT CONSTRAINT groups_foreign_key REFERENCES Groups, " +
					   " arrival DATE, " +
					   " departure DATE, " +
					   " number_rooms INT, " +
					   "total_cost DECIMAL(10,2), " +
					   "CONSTRAINT HOTELBOOKINGS_PK PRIMARY KEY (hotel_id, " +
					   "group_id, arrival))");
	
		tableComments.put(new Integer(7), "Created table HotelBookings");
	
		// Link table between groups and people. Only the pair is constrained: a person may appear
		// once per group, and no foreign keys are declared.
		tables.put(new Integer(8), "CREATE TABLE Groups_People " +
					   "(group_id int, " + 
					   " person_id int, " + 
					   " CONSTRAINT GROUPS_PEOPLE_PK PRIMARY KEY (group_id, person_id))");
		tableComments.put(new Integer(8), "Created table Groups_People");
	
		// One flight_id spans several segments, so the key is the pair (flight_id,
		// segment_number). Key 9 comes before FlightAvailability (10) and FlightBookings (11),
		// which reference this pair. meal accepts only the four listed letters.
		tables.put(new Integer(9), "CREATE TABLE Flights " +
					   "(flight_id char(6), " + 
					   " segment_number INT, " + 
					   " orig_airport CHAR(3), " +
					   "depart_time TIME, " +
					   " dest_airport CHAR(3), " +
					   "arrive_time TIME, " +
					   "meal char(1) CONSTRAINT MEAL_CONSTRAINT " +
					   "CHECK (meal IN ('B', 'L', 'D', 'S')), " +
					   " flying_time DOUBLE PRECISION, " +
					   "miles INT, " +
					   " aircraft VARCHAR(6), " +
					   " CONSTRAINT FLIGHTS_PK PRIMARY KEY (flight_id, segment_number))");
		tableComments.put(new Integer(9), "Created table Flights");
	
		// Holds one row per segment per flight_date, with seats taken per travel class defaulting
		// to 0. Stored statements 8 to 10 open update cursors on these counters.
		tables.put(new Integer(10), "CREATE TABLE FlightAvailability " +
					   "(flight_id CHAR(6), " + 
					   " segment_number int, " + 
					   " flight_date DATE, " +
					   " economy_seats_taken INT DEFAULT 0, " + 
					   " business_seats_taken INT DEFAULT 0, " + 
					   " firstclass_seats_taken INT DEFAULT 0, " + 
					   "CONSTRAINT FLIGHTAVAILABILITY_PK PRIMARY KEY (flight_id, segment_number, flight_date), " +
					   "CONSTRAINT flights_foreign_key2 FOREIGN KEY(flight_id, segment_number) REFERENCES" +
					   " Flights)");
		tableComments.put(new Integer(10), "Created table FlightAvailability");
	
		// The segment_two columns let one booking cover a second segment. The
		// Segments_SeatBookings view turns that second segment into a row of its own.
		tables.put(new Integer(11), "CREATE TABLE FlightBookings " +
					   "(flight_id CHAR(6), "+ 
					   "segment_number INT, "+ 
					   "group_id INT CONSTRAINT groups_foreign_key2 REFERENCES Groups, " +
					   " travel_date DATE, " + 
					   " segment_two_flight_id CHAR(6), " + 
					   " segment_two_segment_number INT, " +
					   " number_seats INT, " +
					   " fixed_rate DECIMAL(10,2), " +
	    			   "travel_level VARCHAR(15), " +
					   "CONSTRAINT FLIGHTBOOKINGS_PK PRIMARY KEY (flight_id, " +
					   "segment_number, group_id, travel_date), " +
					   "CONSTRAINT flights_foreign_key FOREIGN KEY (flight_id, segment_number) REFERENCES Flights)");	// FK's: flight_id, segment_number
	
		tableComments.put(new Integer(11), "Created table FlightBookings");
	
		tables.put(new Integer(12), "CREATE TABLE Airlines" +
					   "(airline CHAR(2) CONSTRAINT AIRLINES_PK PRIMARY KEY, " +
					   " airline_full VARCHAR(24), " +
					   "basic_rate DOUBLE PRECISION, " + 
					   " distance_discount double PRECISION, " + 
					   " business_level_factor DOUBLE PRECISION, " +
					   " firstclass_level_factor DOUBLE PRECISION, " +
					   "economy_seats INT, " + 
					   " business_seats INT, " + 
					   " firstclass_seats INT)");
	
		tableComments.put(new Integer(12), "Created table Airlines");

		// Rows hold serialized Flight objects per group. insertFlightObject binds its three
		// parameters in column order: flight_id, flight_object, group_id. proposeAFlight reads
		// them back.
		tables.put(new Integer(13), "CREATE TABLE FlightObjects" +
								   " (flight_id VARCHAR(21), flight_object SERIALIZE (Flight), " +
								   "group_id INT, CONSTRAINT FlightObjects_pk PRIMARY KEY(flight_id, group_id), " +
								   " CONSTRAINT groups_foreign_key4 FOREIGN KEY (group_id) REFERENCES Groups)");
		
		tableComments.put(new Integer(13), "Created table FlightObjects");
	
		// getTotalCost is an ordinary column that triggers 3 and 4 keep equal to
		// customized_tour.getTotalCost(). Index TourCosts is built on it, so cost lookups can use
		// an index instead of calling the method on every row.
		tables.put(new Integer(14), "CREATE TABLE CustomizedTours" +
					   "(group_id INT CONSTRAINT CUSTOMIZEDTOURS_PK PRIMARY KEY, " + 
					   "customized_tour SERIALIZE(Tour) NOT NULL, getTotalCost DECIMAL(7,2), " +
					   "CONSTRAINT groups_foreign_key3 FOREIGN KEY (group_id) " +
					   "REFERENCES Groups) " +
					   "PROPERTIES cloudscape.storage.pageSize=8192, " +
					   "cloudscape.storage.pageReservedSpace=0");		// FK: group_id references Groups.
	
   		tableComments.put(new Integer(14), "Created table CustomizedTours");
					   
		// Maps table with a large page size for the serialized pictures.
	
		tables.put(new Integer(15), "CREATE TABLE maps " +
					   "(country_ISO_code CHAR(2) CONSTRAINT country_foreign_key2 REFERENCES Countries , " +
					   " mapIsBig boolean, " +
					   "map SERIALIZE(Picture)," +
					   "thumbnail BIT VARYING(52800),CONSTRAINT maps_pk PRIMARY KEY (country_ISO_code, mapIsBig)) " +
					   "PROPERTIES cloudscape.storage.pageSize=65536, cloudscape.storage.pageReservedSpace=0");
		
		// The key (country_ISO_code, mapIsBig) allows at most two maps per country: one with
		// mapIsBig true and one with it false.
		tableComments.put(new Integer(15), "Created table Maps");
	
		//Create statements for the indexes and memorize them
	
		indexes.put(new Integer(1), "CREATE BTREE INDEX OrigIndex ON Flights(orig_airport)");
		// Index statements need their tables, so createIndexes must follow createTables. OrigIndex
		// and DestIndex cover the airport columns that the flight lookup statements filter on.
		indexComments.put(new Integer(1), "Created index OrigIndex");
	
		indexes.put(new Integer(2),  "CREATE BTREE INDEX DestIndex ON Flights(dest_airport)");
		indexComments.put(new Integer(2), "Created index DestIndex");
	
		// As a unique index, Hotels_Uniqueness rejects a second hotel with the same city_id,
		// tour_level and hotel_name.
		indexes.put(new Integer(3), "CREATE UNIQUE BTREE INDEX Hotels_Uniqueness on " +
						"Hotels (city_id, tour_level, hotel_name)");
		indexComments.put(new Integer(3), "Created index Hotels_Uniqueness");
	
		indexes.put(new Integer(4),  "CREATE BTREE INDEX HotelDates ON HotelAvailability (booking_date)");
		indexComments.put(new Integer(4), "Created index HotelDates");
	
		indexes.put(new Integer(5), "CREATE BTREE INDEX HotelDates2 ON HotelBookings (arrival)");
		indexComments.put(new Integer(5), "Created index HotelDates2");
	
		// This index is on the column that the CustomizedTours triggers maintain.
		indexes.put(new Integer(6), "CREATE BTREE INDEX TourCosts ON CustomizedTours (getTotalCost)");
		indexComments.put(new Integer(6), "Created index on CustomizedTours");
	
		// Create statements for views and memorize them.
	
		views.put(new Integer(1), "CREATE VIEW Segments_SeatBookings (flight_id, " +
				 							 "segment_number, number_seats, travel_date) AS "+
				 							 "SELECT flight_id, segment_number, number_seats, travel_date " +
				 							 "FROM FlightBookings UNION ALL " +
				  							"SELECT segment_two_flight_id AS flight_id, " +
				  							"segment_two_segment_number AS segment_number, number_seats, " +
				  							"travel_date " + 
				  							"FROM FlightBookings WHERE segment_two_flight_id IS NOT NULL");
		// Each FlightBookings row yields one view row for its first segment and, when
		// segment_two_flight_id is not null, a second row for that segment. For example, a 4-seat
		// booking on AA1/1 plus AA2/1 gives two rows of 4 seats, so summing per segment and date
		// counts both legs.
		viewComments.put(new Integer(1), "Created view Segments_SeatBookings");
	
		views.put(new Integer(2), "CREATE VIEW Locks AS SELECT * FROM NEW LockTable() AS locks");
		viewComments.put(new Integer(2), "Created view Locks");
	
		// Create statements for other DBO's and memorize them.

		otherAliases.put(new Integer(1), "CREATE METHOD ALIAS findCity FOR City.findCity");
		// Method aliases give SQL names to Java static methods. CURRENT_JDATE is called by trigger
		// HotelsCascadingDelete2, so createOtherAliases must run before createTriggers.
		otherAliasComments.put(new Integer(1), "Created method alias findCity"); 

		otherAliases.put(new Integer(2), "CREATE METHOD ALIAS cleanOutFlightAvailability " +
											"FOR IxviLor.FlightBuilder" +
											".cleanOutFlightAvailability");
		otherAliasComments.put(new Integer(2), "Created method alias cleanOutFlightAvailability");

		otherAliases.put(new Integer(3), "CREATE METHOD ALIAS CURRENT_JDATE " + 
		                 				 "FOR JCalendar.getToday");
		otherAliasComments.put(new Integer(3), "Created method alias CURRENT_JDATE");
		
		otherAliases.put(new Integer(4), "CREATE METHOD ALIAS DATE_DIF FOR JCalendar.getDateDifference");
		otherAliasComments.put(new Integer(4), "Created method alias DATE_DIF");
		
		otherAliases.put(new Integer(5), 
						 "CREATE METHOD ALIAS TIME_DIF FOR JCalendar.getTheTimeDifference");
		otherAliasComments.put(new Integer(5), 
							   "Created method alias TIME_DIF");
		
		// Registers an aggregate backed by the named class. Nothing else in this class refers to
		// it.
		otherAliases.put(new Integer(6), "CREATE AGGREGATE MaxButONE FOR IxviLor." +
											"aggregates.MaxButOneDef");
		otherAliasComments.put(new Integer(6), "Created aggregate MaxButONE");

		// Create the stored prepared statements to be put in the
		// schema.

		storedPreparedStatements.put(new Integer(1), "CREATE STATEMENT getDirectFlights AS " +
													 "SELECT orig_flights.flight_id FROM "+
										  			 "(select flight_id from flights WHERE orig_airport = ?) orig_flights, " +
										  			 "(select flight_id from flights WHERE dest_airport = ?) dest_flights "  +
										  			 "WHERE orig_flights.flight_id = dest_flights.flight_id " +
										  			 "USING VALUES ('SFO', 'SCL') ");
		// Each '?' takes the value in the same position of USING VALUES. getDirectFlights keeps a
		// flight_id found both among flights leaving the origin and among flights reaching the
		// destination, so a multi-segment flight whose segments cover SFO to SCL matches.
		spsComments.put(new Integer(1), "Created statement getDirectFlights");
		
		storedPreparedStatements.put(new Integer(2), "CREATE STATEMENT getFlightInfo AS " +
													 "SELECT flight_id, segment_number, orig_airport, depart_time, dest_airport, " +
													 "arrive_time, flying_time, miles FROM Flights WHERE flight_id = ? " +
													 "USING VALUES ('AA1111')");
		spsComments.put(new Integer(2), "Created statement getFlightInfo");

		// This statement has no USING VALUES clause, unlike the others.
		storedPreparedStatements.put(new Integer(3), "CREATE STATEMENT insertFlightObject AS " +
				 									 "INSERT INTO FlightObjects VALUES (?, ?, ?)");
		spsComments.put(new Integer(3), "Created statement insertFlightObject");

		// Builds the text "BETWEEN -23 AND 23", which is appended after the hour-difference
		// expression of statement 4.
		String betweenClause = new StringBuffer("BETWEEN -").append(
								23).append(" AND ").append(23).toString();
		
		spsComments.put(new Integer(4), "Created statement insertFlightObject");

		// Pairs a first leg from the origin with a second leg to the destination at the same
		// airport on a different flight_id. It then keeps pairs whose departure hour minus arrival
		// hour lies in betweenClause: arriving at 14:10 and leaving at 16:05 gives 16 - 14 = 2.
		storedPreparedStatements.put(new Integer(4), new StringBuffer(
							"CREATE STATEMENT getFullTransferFlightInOneBlow AS " +
							"SELECT firstleg.flight_id, firstleg.segment_number, " +
							"secondleg.flight_id, secondleg.segment_number " +
							"FROM (SELECT flight_id, segment_number, arrive_time, dest_airport FROM Flights " +
										"WHERE orig_airport = ?) firstleg, " +
										"(SELECT flight_id, segment_number, orig_airport, depart_time FROM Flights " +
										"WHERE dest_airport = ?) secondleg " +
							"WHERE firstleg.dest_airport = secondleg.orig_airport " +
							"AND firstleg.flight_id <> secondleg.flight_id " +
							"AND secondleg.depart_time.getHours() - firstleg.arrive_time.getHours() ").append(
										betweenClause).

							append(" USING VALUES ('SFO', 'SCL')").toString());
		spsComments.put(new Integer(4), "Created statement getFullTransferFlightInOneBlow");

		// Adding segment_number to the filter matches the full Flights key, so at most one row
		// comes back.
		storedPreparedStatements.put(new Integer(5), "CREATE STATEMENT getFullFlightInfo AS SELECT flight_id, " +
					 		 "segment_number, orig_airport, depart_time, dest_airport, " +
							 "arrive_time, flying_time, miles FROM Flights " +
							 "WHERE flight_id = ? AND segment_number = ? USING VALUES ('AA1111', 1)");
		spsComments.put(new Integer(5), "Created statement getFullFlightInfo");
	
		// Excludes any hotel that, on some day in [start, end), has fewer free rooms than asked
		// for. With a block of 20, 15 rooms taken and a request for 10, the 5 free rooms are fewer
		// than 10, so the hotel is excluded. The USING VALUES row supplies five values for the
		// five parameters.
		storedPreparedStatements.put(new Integer(6), "CREATE STATEMENT findAvailableHotel AS SELECT * FROM hotels WHERE city_id = ? " +
							" AND tour_level = ? " +
							" AND hotel_id NOT IN " +
										"     (SELECT hotel_id FROM HotelAvailability " +
										 "     WHERE (hotels.number_rooms_in_block - rooms_taken) < ? " +
										"    AND booking_date >= ? AND booking_date < ? ) " + 
							"USING VALUES (50, 1, 10, DATE'1999-01-01', DATE'1999-01-01')");
		spsComments.put(new Integer(6), "Created statement findAvailableHotel");
    
		// Reads a method result and fields from the serialized Flight, and orders a group's
		// candidates by shortest total duration.
		storedPreparedStatements.put(new Integer(7), "CREATE STATEMENT proposeAFlight AS SELECT flight_object, " +
		  							 "    flight_object.getTotalDuration() AS Duration FROM FlightObjects WHERE group_id = ? " +
		  							 "AND flight_object->orig_airport = ? " +
		  							 "AND flight_object->dest_airport = ? " +
		  							 "ORDER BY Duration USING VALUES (2, 'SFO', 'JFK')");
		spsComments.put(new Integer(7), "Created statement proposeAFlight");
		// The following cursors update the seats taken in one travel class
		// of a flight's segments on a given date.
	   
		storedPreparedStatements.put(new Integer(8), "CREATE STATEMENT flightAvailabilityCursorEconomy AS " +
										"SELECT economy_seats_taken, flight_id, segment_number " +
										"FROM Flightavailability WHERE ((flight_id = ? AND segment_number = ? ) " +  
										"  OR (flight_id = ? AND segment_number = ? )) " +
										"  AND flight_date = ? FOR UPDATE OF economy_seats_taken " +
										"USING VALUES ('AA1700', 1, 'AA1700', 2, CURRENT_DATE)");
		// Each cursor lets callers update only the one seats-taken column named in FOR UPDATE OF.
		// The two (flight_id, segment_number) pairs let both segments of a trip be adjusted on one
		// date in a single pass.
		spsComments.put(new Integer(8), "Created statement flightAvailabilityCursorEconomy");
	
		storedPreparedStatements.put(new Integer(9), "CREATE STATEMENT flightAvailabilityCursorBusiness AS " +
										" SELECT business_seats_taken, flight_id, segment_number " +
										"FROM Flightavailability WHERE ((flight_id = ? AND segment_number = ? ) " +  
										"  OR (flight_id = ? AND segment_number = ? )) " +
										"  AND flight_date = ? FOR UPDATE OF business_seats_taken " +
										"USING VALUES ('AA1700', 1, 'AA1700', 2, CURRENT_DATE)");
		spsComments.put(new Integer(9), "Created statement flightAvailabilityCursorBusiness");

		storedPreparedStatements.put(new Integer(10), "CREATE STATEMENT flightAvailabilityCursorFirstClass " +
							"AS  SELECT firstclass_seats_taken, flight_id, segment_number " +
										"FROM Flightavailability WHERE ((flight_id = ? AND segment_number = ? ) " +  
										"  OR (flight_id = ? AND segment_number = ? )) " +
										"  AND flight_date = ? FOR UPDATE OF firstclass_seats_taken " +
										"USING VALUES ('AA1700', 1, 'AA1700', 2, CURRENT_DATE)");
		spsComments.put(new Integer(10), "Created statement flightAvailabilityCursorFirstClass");

		// Returns the serialized City object for one city_id.
		storedPreparedStatements.put(new Integer(11), "CREATE STATEMENT getCityById AS SELECT city " +
							"FROM Cities WHERE city_id = ? USING VALUES (50)");
		spsComments.put(new Integer(11), "Created statement getCityById");
	
		// Same test as findAvailableHotel, plus hotel_id <> ? to skip one given hotel, so it takes
		// six parameters instead of five.
		storedPreparedStatements.put(new Integer(12), "CREATE STATEMENT findAnotherAvailableHotel " +
							"AS SELECT * FROM hotels " +
							"WHERE city_id = ? " +
							" AND tour_level = ? " +
							" AND hotel_id <> ? " +
							"AND hotel_id NOT IN " +
								" (SELECT hotel_id FROM HotelAvailability "  +
								" WHERE (hotels.number_rooms_in_block - rooms_taken) < ? " +
								"AND booking_date >= ? AND booking_date < ? ) " +
							"USING VALUES (50, 1, 100, 10, DATE'1999-01-01', DATE'1999-01-01')");
		spsComments.put(new Integer(12), "Created statement findAnotherAvailableHotel");

// Cursor for updating the bookings of one hotel.
 
		storedPreparedStatements.put(new Integer(13), "CREATE STATEMENT badBookingsCursor AS " +
						"SELECT * FROM HotelBookings WHERE hotel_id = ? " +
						"FOR UPDATE " +
						"USING VALUES 100");
		// FOR UPDATE without a column list leaves every column of the selected bookings updatable
		// through the cursor.
		spsComments.put(new Integer(13), "Created statement badBookingsCursor");

		// Class aliases for classes from the IxviLor package

		classAliases.put(new Integer(1), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Adult");
		// Class aliases let the other statements use short class names such as City, Tour, Hotel,
		// Calendar, TriggerActions and JCalendar, so they are created first.
		classAliasComments.put(new Integer(1), 
				"Created alias for IxviLor.serializabletypes.Adult");

		classAliases.put(new Integer(2), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.City");
		classAliasComments.put(new Integer(2),
							   "Created alias for IxviLor.serializabletypes.City");

		classAliases.put(new Integer(3), "CREATE CLASS ALIAS FOR IxviLor.Hotel");
		classAliasComments.put(new Integer(3), 
				"Created alias for IxviLor.Hotel");

		classAliases.put(new Integer(4), "CREATE CLASS ALIAS FOR IxviLor." +
				   "serializabletypes.HotelStay");
		classAliasComments.put(new Integer(4), 
				"Created alias for IxviLor.serializabletypes.HotelStay");
		
		classAliases.put(new Integer(5), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Flight");
		classAliasComments
		.put(new Integer(5),"Created alias for IxviLor.serializabletypes.Flight");

		classAliases.put(new Integer(6), "CREATE CLASS ALIAS FOR IxviLor.FlightBuilder");
		classAliasComments
		.put(new Integer(6),"Created alias for IxviLor.FlightBuilder");

		// This alias names itself JGROUP, while the others give no name.
		classAliases.put(new Integer(7), "CREATE Class alias JGROUP FOR IxviLor.Group");
		classAliasComments
		.put(new Integer(7),"Created alias JGROUP for IxviLor.Group");

		classAliases.put(new Integer(8), "CREATE CLASS ALIAS FOR IxviLor.inserters.InsertCities");
		classAliasComments
		.put(new Integer(8),"Created alias for IxviLor.inserters.InsertCities");

		classAliases.put(new Integer(9), "CREATE CLASS ALIAS FOR IxviLor.inserters.InsertCountries");
		classAliasComments
		.put(new Integer(9),"Created alias for IxviLor.inserters.InsertCountries");

		classAliases.put(new Integer(10), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Location");
		classAliasComments
		.put(new Integer(10),"Created alias for IxviLor.serializabletypes.Location");

		classAliases.put(new Integer(11), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Person");
		classAliasComments
		.put(new Integer(11),"Created alias for IxviLor.serializabletypes.Person");

		classAliases.put(new Integer(12), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Picture");
		classAliasComments
		.put(new Integer(12),"Created alias for IxviLor.serializabletypes.Picture");

		classAliases.put(new Integer(13), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Tour");
		classAliasComments
		.put(new Integer(13),"Created alias for IxviLor.serializabletypes.Tour");

		classAliases.put(new Integer(14), "CREATE CLASS ALIAS FOR IxviLor.serializabletypes.Child");
		classAliasComments
		.put(new Integer(14),"Created alias for IxviLor.serializabletypes.Child");

		classAliases.put(new Integer(15), "CREATE CLASS ALIAS FOR IxviLor.triggers.TriggerActions");
		classAliasComments
		.put(new Integer(15),"Created alias for IxviLor.triggers.TriggerActions");

		classAliases.put(new Integer(16), "CREATE CLASS ALIAS FOR IxviLor.vti.jdbc1_2.jarvti");
		classAliasComments
		.put(new Integer(16),"Created alias for IxviLor.vti.jdbc1_2.jarvti");

		classAliases.put(new Integer(17), "CREATE CLASS ALIAS FOR IxviLor.JCalendar");
		classAliasComments
		.put(new Integer(17),"Created alias for IxviLor.JCalendar");

		// Aliasing java.util.Calendar is what lets Calendar->DECEMBER in the hotels checks
		// resolve.
		classAliases.put(new Integer(18), "CREATE CLASS ALIAS FOR java.util.Calendar");
		classAliasComments
		.put(new Integer(18),"Created alias for java.util.Calendar");
		

		// Create triggers (two for Hotels and two for CustomizedTours)

		// Trigger on Hotels - delete statement, removes the availability
		// rows of the deleted hotels.
	
		triggers.put(new Integer(1), 
						"CREATE TRIGGER HotelsCascadingDelete1 " +
			"BEFORE DELETE ON Hotels " +
			"FOR EACH STATEMENT " +
			"DELETE FROM HotelAvailability WHERE hotel_id IN " +
			"(SELECT hotel_id from NEW TriggerOldTransitionRows() AS DeletedHotels)");
		
		// Runs once per DELETE statement, before the hotels go. It removes the HotelAvailability
		// rows that reference them through hotels_fk, so the delete is not held up by those rows.
		triggerComments.put(new Integer(1), "Created trigger HotelsCascadingDelete1");

		// Trigger on Hotels - delete for each row. Calls
		// TriggerActions.deleteOrRedoHotelBooking for every deleted row.
	
		triggers.put(new Integer(2),
						"CREATE TRIGGER HotelsCascadingDelete2 " +
					  	"BEFORE DELETE ON Hotels " +
					  	"FOR EACH ROW " +
					  	"CALL TriggerActions.deleteOrRedoHotelBooking" +
					  	"(getCurrentConnection(), CURRENT_JDATE())");
	
		// Fires once per deleted hotel row. It calls TriggerActions, which needs class alias 15,
		// with the current connection and CURRENT_JDATE(), which needs method alias 3.
		triggerComments.put(new Integer(2), "Created trigger HotelsCascadingDelete2");
		
		// Trigger on CustomizedTours - insert.

		triggers.put(new Integer(3),
					 "CREATE TRIGGER pseudoMethodIndexInsert " +
					 "AFTER INSERT ON CustomizedTours " +
					 "FOR EACH STATEMENT " +
					 "UPDATE CustomizedTours SET getTotalCost = customized_tour.getTotalCost() " +
					 "WHERE group_id " +
					 "IN (select group_id FROM NEW)");

		// After an insert, copies each new tour's getTotalCost() result into the indexed
		// getTotalCost column for the inserted group_ids.
		triggerComments.put(new Integer(3), "Created trigger pseudoMethodIndexInsert");

		// Trigger on CustomizedTours - update.

		triggers.put(new Integer(4),
					 "CREATE TRIGGER pseudoMethodIndexUpdate " +
					 "AFTER UPDATE OF customized_tour ON CustomizedTours " +
					 "FOR EACH STATEMENT " +
					 "UPDATE CustomizedTours SET getTotalCost = customized_tour.getTotalCost() " +
					 "WHERE group_id " +
					 "IN (select group_id FROM NEW)");

		// Fires only when customized_tour itself changes. The trigger's own UPDATE sets
		// getTotalCost, not customized_tour, so it does not fire itself again.
		triggerComments.put(new Integer(4), "Created trigger pseudoMethodIndexUpdate");

		// Call one method which will set the property
		// 'cloudscape.database.classpath' so that classes will be
		// loaded from this Cloudscape database.

		logic.put(new Integer(1),
				  "CALL PropertyInfo.setDatabaseProperty('cloudscape.database.classpath', 'APP.ToursLogic')");
	
		// This setting is run only by createDatabaseClasspath and is not printed by
		// createSQLScript.
		logicComments.put(new Integer(1), "Enabled database class loading by setting database classpath."); 

	}


	/**
	 * Tries to create alias for every valid IxviLor class.
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createClassAliases(Connection conn) throws SQLException{
		// Class aliases come first in createMainDatabaseObjects because table columns and checks
		// name these classes.
		return executeStatements(conn, classAliases, classAliasComments,
		CLASSALIASCOUNT);
	}
	

	/**
	 * Creates the tables within the schema.
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createTables(Connection conn) throws SQLException{
		// Tables run in key order, so each referenced table exists before the tables whose foreign
		// keys point at it.
		return executeStatements(conn, tables, tableComments,
		TABLECOUNT);
	}


	/**
	 * Creates the indexes within the schema.
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createIndexes(Connection conn) throws SQLException{
		// Every index names a table from createTables, which must have run first.
		return executeStatements(conn, indexes, indexComments,
		INDEXCOUNT);
	}


	/**
	 * Creates the views within the schema.
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createViews(Connection conn) throws SQLException{
		// Segments_SeatBookings reads FlightBookings, so createTables must have run first.
		return executeStatements(conn, views, viewComments,
		VIEWCOUNT);
	}

	/**
	 * Tries to create alias for every valid IxviLor method.
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createOtherAliases(Connection conn) throws SQLException{
		// Method aliases and the aggregate must exist before createTriggers, since trigger 2 calls
		// CURRENT_JDATE.
		return executeStatements(conn, otherAliases, otherAliasComments, 
			OTHERALIASCOUNT);
	}

	/**
	 * Gives potential user possibility to create all main database objects.
	 */
	public boolean createMainDatabaseObjects(Connection conn) throws SQLException{
		// The && chain runs each group only if the one before returned true, in dependency order.
		// A failing statement inside a group arrives as SQLException rather than as false.
		if(createClassAliases(conn) && createTables(conn) && createIndexes(conn) && createViews(conn)&&
			createOtherAliases(conn)){
			return true;
		}
		return false;
	}
	

	/**
	 * Creates stored prepared statements for the tours database. 
	 *
	 * @param  conn  The JDBC connection to create the SQL statements with.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	public boolean createStoredPreparedStatements(Connection conn) throws SQLException{
		
		// Auto-commit commits each CREATE STATEMENT as it runs. Afterwards the connection is left
		// in manual-commit mode, whatever it was before. If a statement throws, the statement is
		// closed and auto-commit stays on.
		conn.setAutoCommit(true);
		// Runs keys 1 through SPSSTATEMENTCOUNT in order. Every statement depends on tables, so
		// createTables must have run first.
		s = conn.createStatement();
		try{
			for(int i = 1; i <= SPSSTATEMENTCOUNT; i++){
				s.executeUpdate((String) storedPreparedStatements.get(new Integer(i)));
				// A message is printed only after its statement has succeeded.
				System.out.println(spsComments.get(new Integer(i)));
			}
		}
		finally{
			s.close();
		}
		// Reached only when all 13 statements succeeded.
		conn.setAutoCommit(false);
			
		// A null conn would already have thrown at createStatement, so failures show up as
		// exceptions rather than as a false result.
		if(conn != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the triggers.
	 */
	public boolean createTriggers(Connection conn) throws SQLException{
		// Uses the same auto-commit-on pattern as the stored statements, but without try/finally.
		// If a trigger statement throws, the close and setAutoCommit(false) below do not run.
		conn.setAutoCommit(true);
		s = conn.createStatement();
			
		for(int i = 1; i <= TRIGGERCOUNT; i++){
			s.executeUpdate((String) triggers.get(new Integer(i)));
			System.out.println(triggerComments.get(new Integer(i)));
		}
			
		s.close();
		conn.setAutoCommit(false);
			
		if(conn != null){
			return true;
		}
		return false;
	}

	/**
	 * enables database class path so that classes can be executed
	 */
	public boolean createDatabaseClasspath(Connection conn) throws SQLException{
		// A local Statement hides the field s here, and auto-commit is left however the caller set
		// it.
		Statement s = conn.createStatement();
		
		for(int i = 1; i <= LOGICCOUNT; i++){
			s.executeUpdate((String) logic.get(new Integer(i)));
			System.out.println(logicComments.get(new Integer(i)));
		}
		s.close();
		if(conn != null){
			return true;
		}
		return false;
	}
	
	/**
	 * Prints the SQL script for the database schema and returns
	 * the insertableAsSQL flag.
	 */
	public boolean createSQLScript(Connection conn) throws SQLException{	
		// Prints the groups in the same dependency order they would be created in. conn is not
		// used, and the logic group is left out.
		createScriptForStatements(classAliases, CLASSALIASCOUNT);
		createScriptForStatements(tables, TABLECOUNT);
		createScriptForStatements(indexes, INDEXCOUNT);
		createScriptForStatements(views, VIEWCOUNT);
		createScriptForStatements(otherAliases, OTHERALIASCOUNT);
		createScriptForStatements(storedPreparedStatements, SPSSTATEMENTCOUNT);
		createScriptForStatements(triggers, TRIGGERCOUNT);

		// No code in this class changes insertableAsSQL from its initial true.
		return insertableAsSQL;
	}
	
	
	/**
	 * Executes the given database statements in order.
	 *
	 * @param  conn  	The JDBC connection to create the SQL statements with.
	 * @param  dbos		The data structure which holds database
     *					statements associated with one integer value.
	 * @param  comments The data structure which associates creation
     *					comments for the dbos with one integer to help the user
     *					follow the state of creation.
	 * @param  count	The number of statements to execute, keyed 1 to count.
	 * @exception SQLException if a statement fails.
	 * @return      true if the execution of the methods was successful.
	 */
	private static boolean executeStatements(Connection conn, Hashtable dbos, 
		Hashtable comments, int count) throws SQLException{

		// Runs statements in key order 1..count on one Statement. The first failure throws
		// SQLException out, leaving later keys unrun and earlier ones already executed. Whether
		// those are committed depends on the caller's auto-commit setting, which this method never
		// changes.
		Statement st = conn.createStatement();
		try{
			for(int i = 1; i <= count; i++){
				st.executeUpdate((String) dbos.get(new Integer(i)));
				// The message prints only after executeUpdate returns, so the last printed line
				// shows the last statement that succeeded.
				System.out.println(comments.get(new Integer(i)));
			}
		}
		finally{
			// finally closes the Statement whether the loop finished or threw.
			st.close();
		}
			
		// Any failure has already left by exception, so only the null check decides the returned
		// flag.
		if(conn != null){
			return true;
		}
		return false;
	}

	/**
	 * Prints the given statements as a script, each ended by a semicolon.
	 */
	private static void createScriptForStatements(Hashtable dbos, int count){
		// Reads keys 1..count, so a count larger than the stored entries would print "null;" for
		// each missing key.
		for(int i = 1; i <= count; i++){
			System.out.println(dbos.get(new Integer(i))+";");
		}
	}
}
