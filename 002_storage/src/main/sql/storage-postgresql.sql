-- Tables and sequences of the storage library, for PostgreSQL.
-- Apply once to an empty database: psql -d storage -f storage-postgresql.sql

create sequence storage_resource_factory_seq;
create sequence storage_resource_seq;
create sequence storage_document_chunk_seq;

create table storage_resource_factory (
    resource_factory_id bigint primary key,
    scope_level_id integer not null,
    system_id varchar(255),
    application_id varchar(255),
    published_id varchar(255),
    instance_id varchar(255),
    user_id varchar(255)
);

-- parent_id is -1 for a factory's root folder
create table storage_resource (
    resource_id bigint primary key,
    name varchar(255) not null,
    path text not null,
    parent_id bigint not null,
    resource_factory_id bigint not null,
    resource_type_id integer not null,
    document_type_id integer,
    document_size integer,
    expiration_date timestamp,
    date_created timestamp not null,
    date_modified timestamp not null
);

create table storage_document_chunk (
    document_chunk_id bigint primary key,
    resource_id bigint not null,
    hash bytea,
    chunk bytea
);

create table storage_parameters (
    resource_id bigint not null,
    name varchar(255) not null,
    value text
);
